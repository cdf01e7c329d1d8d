/*
 * Serializable sleep goal kept as a start time string and an interval string, plus a status.
 */
package com.lanvavik.one.bean;

import java.io.Serializable;

public class SleepGoal implements Serializable {

	private static final long serialVersionUID = 3070765272273976457L;
	public String startTime;
	public String timeInterval;
	public int status;
}
