/*
 * Pairs a schedule time string with a name; both fields are public and can be set directly or
 * through the accessor pair, and neither value is checked or parsed.
 */
package com.lanvavik.one.bean;

public class Schedule {

	public String schedule_time;
	public String schedule_name;

	/**
	 * Either argument may be null; toString then prints the word null in its place.
	 */
	public Schedule(String schedule_time, String schedule_name) {
		this.schedule_time = schedule_time;
		this.schedule_name = schedule_name;
	}

	/**
	 * @return the schedule_name
	 */
	public String getSchedule_name() {
		return schedule_name;
	}

	/**
	 * @return the schedule_time
	 */
	public String getSchedule_time() {
		return schedule_time;
	}

	/**
	 * @param schedule_name
	 *            the schedule_name to set
	 */
	public void setSchedule_name(String schedule_name) {
		this.schedule_name = schedule_name;
	}

	/**
	 * @param schedule_time
	 *            the schedule_time to set
	 */
	public void setSchedule_time(String schedule_time) {
		this.schedule_time = schedule_time;
	}

	@Override
	public String toString() {
		return "Schedule [schedule_time=" + schedule_time + ", schedule_name="
				+ schedule_name + "]";
	}

}
