/*
 * Serializable holder whose single field, isBindUser, is a String rather than a boolean.
 */
package com.lanvavik.one.bean;

import java.io.Serializable;

public class BindUser implements Serializable {

	private static final long serialVersionUID = 1L;
	public String isBindUser;
}
