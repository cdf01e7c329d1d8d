/*
 * Holds only the status that WelcomeActivity.onResult checks first, treating 1 as success.
 */
package com.lanvavik.one.bean;

import java.io.Serializable;

public class State implements Serializable {

	private static final long serialVersionUID = 9210405350001316131L;
	public int status;
}
