/*
 * Serializable holder for a data string, a status code and a search date-time string.
 */
package com.lanvavik.one.bean;

import java.io.Serializable;

public class DaysData implements Serializable {

	private static final long serialVersionUID = -5819678652983032738L;
	public String data;
	public int status;
	public String searchDateTime;
}
