/*
 * Tests the main screen's today page. It covers the figures and timeline drawn for stored days,
 * moving between days by button, swipe and date picker, and redrawing on a date change or across a
 * summer-time switch. Day records come from DayMinutes fixtures, saved locally or placed only on
 * the test server, and the page is read through Screens helpers. The time-zone tests swap the JVM
 * default zone and restore it in finally, so later tests see the zone they started with.
 */
package com.lanvavik.one.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lanvavik.one.DayMinutes;
import com.lanvavik.one.Ui;
import com.lanvavik.one.TestServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import unnamed.AppUtils;

import static com.lanvavik.one.activity.Screens.tap;
import static com.lanvavik.one.activity.Screens.text;
import static com.lanvavik.one.activity.Screens.timeline;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The today page: each day's figures and timeline, moving between days, and redrawing. */
@RunWith(RobolectricTestRunner.class)
public class TodayPageTest {

	@Before
	public void signIn() {
		DayMinutes.signIn();
	}

	@Test
	public void showsEachDayAndMovesBetweenThem() {
		// Day -5 is held only by the server, so picking it later must make the app ask for it.
		TestServer.get().putDayData(DayMinutes.ACCOUNT, DayMinutes.PRODUCT, DayMinutes.day(-5), DayMinutes.first().toString());
		// Stores the two fixture days locally; the headers below show they are yesterday and the
		// day before.
		DayMinutes.storeBoth();
		MainActivity main = Screens.startMain();
		// today has nothing yet, here or on the server
		Ui.until(() -> text(Screens.page(main), R.id.tip_text).equals("No data for this day"));
		// An empty day still shows the sleep hours and minutes as two digits.
		assertDay(main, "0.0", "0 kcal", "0 steps", "00", "00", "0 h 0 min");

		tap(main, R.id.pre_day_lnly);
		assertEquals(header(-1, "Yesterday"), text(main, R.id.current_day));
		// the night from 22:30 counts on the morning it ends (the page shows sleep 15 minutes before it is seen)
		assertDay(main, "10.4", "1043 kcal", "10k steps", "08", "10", "3 h 23 min");
		assertEquals(List.of("22:15 Sleep 8 h 10 min", "07:00 Walk 5400 steps, 367 kcal",
				"17:30 Run 5100 steps, 676 kcal"), timeline(main));

		ViewPager pager = (ViewPager) main.findViewById(R.id.day_info_pager);
		// Swiping the pager one page back is the other way to move a day; the 300 ms idle lets the
		// page change settle.
		pager.setCurrentItem(pager.getCurrentItem() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(header(-2, "2 days ago"), text(main, R.id.current_day));
		assertDay(main, "6.2", "628 kcal", "6200 steps", "00", "00", "0 h 29 min");
		assertEquals(List.of("08:00 Walk 3000 steps, 204 kcal", "18:00 Run 3200 steps, 424 kcal"), timeline(main));

		tap(main, R.id.next_day_lnly);
		assertEquals(header(-1, "Yesterday"), text(main, R.id.current_day));

		// A future date is refused with a toast, and the header stays on the day it showed.
		pick(main, LocalDate.now().plusDays(1));
		assertEquals("You cannot pick a future date", ShadowToast.getTextOfLatestToast());
		assertEquals(header(-1, "Yesterday"), text(main, R.id.current_day));
		// a day only the server holds is asked for and drawn once saved
		pick(main, LocalDate.now().minusDays(5));
		// Waits for the server's day to be saved and drawn; its step count is the sign that it has
		// arrived.
		Ui.until(() -> text(main, R.id.day_step).equals("6200 steps"));
		assertEquals(header(-5, "5 days ago"), text(main, R.id.current_day));
		// no next morning here: its night stays on it
		assertEquals(List.of("08:00 Walk 3000 steps, 204 kcal", "18:00 Run 3200 steps, 424 kcal",
				"22:15 Sleep 1 h 30 min"), timeline(main));
	}

	/** A sleep ending after 23:30 stays in its day's total when the next day's sleep starts hours later. */
	@Test
	public void lateSleepThatDoesNotContinueCountsOnItsDay() {
		TestServer.get();
		JSONArray day = DayMinutes.empty(), next = DayMinutes.empty();
		// With both ends counted, the spans hold 360 and 136 minutes, 496 in all, which is the 8 h
		// 16 min asserted below. The next day's sleep starts at 03:00, well after 23:45, so it
		// does not pull the late span off its own day.
		DayMinutes.span(day, 0, 6 * 60 - 1, 2, 10);
		DayMinutes.span(day, 21 * 60 + 30, 23 * 60 + 45, 2, 10);
		DayMinutes.span(next, 3 * 60, 6 * 60, 2, 10);
		AppUtils.saveDayRecords(day, DayMinutes.day(-2), false);
		AppUtils.saveDayRecords(next, DayMinutes.day(-1), false);
		MainActivity main = Screens.startMain();
		tap(main, R.id.pre_day_lnly);
		tap(main, R.id.pre_day_lnly);
		assertEquals("08", text(main, R.id.plan_sleeping_hour));
		assertEquals("16", text(main, R.id.plan_sleeping_min));
	}

	@Test
	public void dateChangeRedrawsThePage() {
		TimeZone zone = TimeZone.getDefault();
		// GMT-12 and GMT+12 are 24 hours apart, so switching between them moves the same instant's
		// date forward by one day without waiting for midnight.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
		try {
			TestServer.get();
			DayMinutes.storeBoth();
			MainActivity main = Screens.startMain();
			String shown = text(main, R.id.current_day);
			// midnight passes: the same instant 24 hours further east is the next day
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:00"));
			main.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			// Only the label changes: the date shown was today and is now yesterday.
			assertEquals(shown.replace("(Today)", "(Yesterday)"), text(main, R.id.current_day));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void daysAgoCountsWholeDaysAcrossAChangeToSummerTime() {
		TimeZone zone = TimeZone.getDefault();
		LocalDate change = LocalDate.now().minusDays(1), back = change.plusDays(60);
		// clocks went an hour forward at 02:00 yesterday
		TimeZone.setDefault(new SimpleTimeZone(0, "Summer", change.getMonthValue() - 1, change.getDayOfMonth(), 0, 7200000,
				back.getMonthValue() - 1, back.getDayOfMonth(), 0, 7200000, 3600000));
		try {
			TestServer.get();
			MainActivity main = Screens.startMain();
			tap(main, R.id.pre_day_lnly);
			tap(main, R.id.pre_day_lnly);
			String shown = text(main, R.id.current_day);
			// Midnight to midnight across the lost hour is 47 hours, yet the day before yesterday
			// must still read as 2 days ago.
			assertEquals("(2 days ago)", shown.substring(shown.indexOf('(')));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static void assertDay(MainActivity main, String km, String kcal, String steps, String sleepHours,
			String sleepMinutes, String deep) {
		assertEquals(km, text(main, R.id.plan_running));
		assertEquals(kcal, text(main, R.id.day_calories));
		assertEquals(steps, text(main, R.id.day_step));
		assertEquals(sleepHours, text(main, R.id.plan_sleeping_hour));
		assertEquals(sleepMinutes, text(main, R.id.plan_sleeping_min));
		assertEquals(deep, text(main, R.id.deep_sleeping));
	}

	/**
	 * Builds the header text as month/day without zero padding, followed by the label in brackets,
	 * such as "3/7(Yesterday)".
	 */
	private static String header(int offset, String ago) {
		LocalDate d = LocalDate.now().plusDays(offset);
		return d.getMonthValue() + "/" + d.getDayOfMonth() + "(" + ago + ")";
	}

	private static void pick(MainActivity main, LocalDate date) {
		tap(main, R.id.current_day);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, hence the minus one.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}
}
