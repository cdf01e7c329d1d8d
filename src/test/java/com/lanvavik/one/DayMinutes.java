/*
 * Builds the minute records as JSON arrays. empty fills 1440 zero records indexed by minute, and
 * span and set overwrite ranges of it in place; first and second layer each day's activity onto
 * that base. Each element's m always equals its index, because set replaces the element at
 * position m.
 */
package com.lanvavik.one;


import com.lanvavik.one.activity.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;

import unnamed.AppUtils;


/**
 * Two days of a band's minute records [{m,f,e}] (f 1 walk, 3 run, 2 sleep, 0 none; e steps or
 * movement), 1440 a day as a sync stores a past day, and the signed-in user they belong to.
 * FIRST (two days ago): walk 08:00-08:29 at 100 steps a minute, run 18:00-18:19 at 160, asleep
 * from 22:30. SECOND (yesterday): asleep until 06:39, walk 07:00-07:44 at 120, run 17:30-17:59
 * at 170. In the night every half hour begins with a turn (e 10); the odd half hours are still
 * (e 0, deep), the even ones light (e 2).
 * With 1.70 m and 80 kg a step is 0.4 x 1.70 m walking at 91-120 a minute, 0.78 x 1.70 m running
 * above 150, and a metre costs 80 x 1.25 / 1000 kcal.
 */
public final class DayMinutes {
	public static final String ACCOUNT = "walker@example.com";
	public static final String PRODUCT = "ONE-0001";
	/**
	 * 1350: the first night starts here, and second carries the night count on from 90 at
	 * midnight.
	 */
	public static final int NIGHT_START = 22 * 60 + 30;

	private DayMinutes() {
	}

	/** "yyyy-MM-dd" of today plus the given days. */
	public static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	public static JSONArray first() {
		JSONArray a = empty();
		span(a, 8 * 60, 8 * 60 + 29, 1, 100);
		span(a, 18 * 60, 18 * 60 + 19, 3, 160);
		// 90 records, from 22:30 to 23:59.
		for (int m = NIGHT_START; m < 1440; m++) {
			set(a, m, 2, night(m - NIGHT_START));
		}
		return a;
	}

	public static JSONArray second() {
		JSONArray a = empty();
		// The bound is inclusive: minutes 0 to 399 give 400 records, so the whole night is 490
		// minutes, or 8 h 10 min.
		for (int m = 0; m <= 6 * 60 + 39; m++) {
			set(a, m, 2, night(m + 1440 - NIGHT_START));
		}
		span(a, 7 * 60, 7 * 60 + 44, 1, 120);
		span(a, 17 * 60 + 30, 17 * 60 + 59, 3, 170);
		return a;
	}

	/** Movement in minute k of the night. */
	private static int night(int k) {
		// k 0 gives 10, k 1 gives 2 and k 31 gives 0. Over the 490 night minutes, eight odd half
		// hours each have 29 still minutes, 232 in all.
		return k % 30 == 0 ? 10 : (k / 30) % 2 == 1 ? 0 : 2;
	}

	/** The user of a fresh install after sign-in, and no main-screen handler left from an earlier run. */
	public static void signIn() {
		MyApp.myInfo.accountNumber = ACCOUNT;
		MyApp.myInfo.productNumber = PRODUCT;
		MyApp.myInfo.height = "1.70";
		MyApp.myInfo.bodyWeight = "80";
		MyApp.myInfo.heightType = 1;
		MyApp.mainHandler = null;
		MyApp.syncEnabled = false;
		MyApp.deviceBound = false;
	}

	/** Both days saved as a sync ends: through AppUtils.saveDayRecords. */
	public static void storeBoth() {
		// Two days ago gets first and yesterday gets second, as the data's FIRST and SECOND
		// describe.
		AppUtils.saveDayRecords(first(), day(-2), false);
		AppUtils.saveDayRecords(second(), day(-1), false);
	}

	public static JSONArray empty() {
		JSONArray a = new JSONArray();
		for (int m = 0; m < 1440; m++) {
			a.put(record(m, 0, 0));
		}
		return a;
	}

	/**
	 * Inclusive at both ends: 8:00 to 8:29 is 30 minutes, which at 100 a minute makes 3000 steps.
	 */
	public static void span(JSONArray a, int from, int to, int f, int e) {
		for (int m = from; m <= to; m++) {
			set(a, m, f, e);
		}
	}

	private static void set(JSONArray a, int m, int f, int e) {
		try {
			// put at an index replaces that element; m stays within 0 to 1439 here, so the array
			// is never padded.
			a.put(m, record(m, f, e));
		} catch (JSONException x) {
			throw new AssertionError(x);
		}
	}

	private static JSONObject record(int m, int f, int e) {
		try {
			return new JSONObject().put("m", m).put("f", f).put("e", e);
		} catch (JSONException x) {
			throw new AssertionError(x);
		}
	}
}
