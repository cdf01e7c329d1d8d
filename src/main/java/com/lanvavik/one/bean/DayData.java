/*
 * Carries one row of the day table out of DayDataStore. readDay fills it from a cursor, and
 * getDayData builds one with "[]" JSON and zero totals when a date has no row.
 */
package com.lanvavik.one.bean;

/**
 * One stored day: data is the minute JSON [{m,f,e}], timeSlot the segment JSON; metres is the
 * distance, calories kcal, sleeps and dsSleep are total and deep sleep minutes.
 */
public class DayData {

	public String date;
	public String data;
	public String timeSlot;
	public int sleeps;
	private int metres;
	private int calories;
	private int steps;
	private int dsSleep;

	/**
	 * The parameters follow the DAY_COLUMNS order, which readDay relies on by column index.
	 */
	public DayData(String date, String data, int metres, int sleeps, int calories, int steps,
			String timeSlot, int dsSleep) {
		this.date = date;
		this.data = data;
		this.metres = metres;
		this.sleeps = sleeps;
		this.calories = calories;
		this.steps = steps;
		this.timeSlot = timeSlot;
		this.dsSleep = dsSleep;
	}

	public String getDate() {
		return date;
	}

	public String getData() {
		return data;
	}

	public String getTimeSlot() {
		return timeSlot;
	}

	public int getMetres() {
		return metres;
	}

	public int getCalories() {
		return calories;
	}

	public int getSteps() {
		return steps;
	}

	public int getDsSleep() {
		return dsSleep;
	}

	public int getSleeps() {
		return sleeps;
	}
}
