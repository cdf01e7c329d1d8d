/*
 * Serializable holder for a start time and an end time, both strings, with an int status.
 */
package com.lanvavik.one.bean;

import java.io.Serializable;

public class UploadData implements Serializable {

	private static final long serialVersionUID = -5791032766411363043L;
	public String startTime;
	public String endTime;
	public int status;
}
