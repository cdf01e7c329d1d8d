/*
 * Runs one long scenario that pulls minute records from a simulated band into MyApp.dayDataStore
 * and on to the test server. The default time zone is shifted so the phone's clock reads just
 * after midnight, which puts three days in play. The band is fed two full days, and the store is
 * primed as if a sync had stopped at 18:00 two days back. The main screen's resume check and then
 * the settings sync row are driven in turn, including a band that vanishes mid-sync and returns.
 * The original zone is restored in finally.
 */
package com.lanvavik.one.activity;

import android.app.ProgressDialog;
import android.content.Intent;

import com.lanvavik.one.BandTests;
import com.lanvavik.one.DayMinutes;
import com.lanvavik.one.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import unnamed.AppUtils;
import wristband.Band;

import static com.lanvavik.one.BandTests.until;
import static com.lanvavik.one.DayMinutes.day;
import static com.lanvavik.one.activity.Screens.tap;
import static com.lanvavik.one.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sync from the band: the main screen's check and the settings row pull its minutes into the store. */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {

	/**
	 * The band holds two days (walk, run and a night); the phone last synced at 18:00 two days ago
	 * and its clock reads 00:20. The main screen's check pulls the rest of that day, yesterday and
	 * today's minutes; the settings row then finds nothing owed; ten minutes on, the band goes out
	 * of range during the row's sync (failure), comes back, and the row finishes it.
	 */
	@Test
	public void mainScreenCheckAndSyncRowPullEachDayFromTheBand() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Minutes past midnight in UTC right now.
		int utc = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
		// Picks an offset in [-720, 720) minutes that makes local time 00:20. For example, at
		// 14:00 UTC (840) the sum 20 - 840 + 720 = -100 wraps to 1340; minus 720 gives +620
		// minutes, and 840 + 620 = 1460 is 00:20 the next day.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((Math.floorMod(20 - utc + 720, 1440) - 720) * 60)));
		try {
			BandTests.start();
			String email = BandTests.signIn("sam", "1.70");
			Band band = BandTests.boundBand(email, "C4:BE:84:00:06:0A");
			String id = MyApp.prefs.getString("productNumber", "");
			// Fills the band's tables for two days back and for yesterday.
			feed(band, -2, DayMinutes.first());
			feed(band, -1, DayMinutes.second());
			// The body weight feeds the calorie figures checked below.
			MyApp.prefs.edit().putString("bodyWeight", "80").commit();
			BandTests.restartApp();
			// the store as a sync at 18:00 two days ago left it
			JSONArray earlier = new JSONArray();
			// The first 1080 minutes of the older day, 0:00 up to 17:59.
			for (int m = 0; m < 18 * 60; m++) {
				earlier.put(DayMinutes.first().get(m));
			}
			MyApp.mainHandler = null;
			AppUtils.saveDayRecords(earlier, day(-2), false);
			// The main screen is started with the isConn extra set, and then the band's link is
			// awaited.
			Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isConn", true);
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
			MainActivity main = controller.get();
			until("the band linked", () -> band.linked() && MyApp.deviceBound);

			// back on the main screen, its check finds the minutes owed; once synced, they go up to the server
			int from = minuteOfDay();
			// Pausing and resuming reruns the main screen's check, which finds the minutes owed.
			controller.pause().resume();
			// The server's copy of yesterday matching is the signal that both the sync and the
			// upload have finished.
			until("synced and sent up", () -> DayMinutes.second().toString().equals(TestServer.get().dayData(email, id, day(-1))));
			assertEquals(DayMinutes.first().toString(), MyApp.dayDataStore.getDayJson(day(-2)));
			assertEquals(DayMinutes.second().toString(), MyApp.dayDataStore.getDayJson(day(-1)));
			assertToday(from);
			// One tap shows yesterday; the second shows the day before.
			tap(main, R.id.pre_day_lnly);
			assertEquals("10.4", text(main, R.id.plan_running));
			assertEquals("1043 kcal", text(main, R.id.day_calories));
			assertEquals("10k steps", text(main, R.id.day_step));
			assertEquals("08", text(main, R.id.plan_sleeping_hour));
			assertEquals("10", text(main, R.id.plan_sleeping_min));
			tap(main, R.id.pre_day_lnly);
			assertEquals("6200 steps", text(main, R.id.day_step));

			tap(main, R.id.btn_setting);
			// Everything was just pulled, so the row reports nothing to do.
			syncRow(main);
			assertEquals("Data is already up to date", ShadowToast.getTextOfLatestToast());

			// ten minutes later (the phone's clock moves on), the band goes out of range during the row's
			// sync: five tries 6 s apart, then the failure
			TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(TimeZone.getDefault().getRawOffset() / 1000 + 600)));
			// Minutes already held for today; the progress bar's maximum should be the minutes
			// from there to now, within one.
			int held = new JSONArray(MyApp.dayDataStore.getDayJson(day(0))).length();
			syncRow(main);
			ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(bar.isShowing());
			assertEquals(minuteOfDay() - held, bar.getMax(), 1);
			band.powerOff();
			// Twenty seconds covers the five tries 6 s apart; the failure must then dismiss the
			// bar.
			BandTests.pass(20000);
			until("the failure told", () -> "Sync failed".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(bar.isShowing());

			band.powerOn();
			until("linked again", () -> band.linked() && MyApp.deviceBound);
			from = minuteOfDay();
			syncRow(main);
			until("the sync done", () -> "Sync complete".equals(ShadowToast.getTextOfLatestToast()));
			bar = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertFalse(bar.isShowing());
			// A completed sync leaves the bar full.
			assertEquals(bar.getMax(), bar.getProgress());
			assertToday(from);
			// and what came goes up to the server
			until("sent up", () -> MyApp.dayDataStore.getDayJson(day(0)).equals(TestServer.get().dayData(email, id, day(0))));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static void syncRow(MainActivity main) {
		// Opens the settings' update section, then taps its sync entry; callers must already be on
		// the settings tab.
		tap(main, R.id.setting_update);
		tap(main, R.id.synchronous_data);
	}

	/** Today is held from midnight up to the minute the sync began, or the one after. */
	private static void assertToday(int from) throws Exception {
		// The day's list runs from minute 0 to the last minute pulled, so N minutes past midnight
		// gives N + 1 entries. A sync begun at 00:20 (from = 20) must hold at least 21, and at
		// most one more than the current minute.
		int minutes = new JSONArray(MyApp.dayDataStore.getDayJson(day(0))).length();
		assertTrue(minutes + " minutes from " + from, from + 1 <= minutes && minutes <= minuteOfDay() + 1);
	}

	private static int minuteOfDay() {
		LocalTime now = LocalTime.now();
		return now.getHour() * 60 + now.getMinute();
	}

	/** The day's minutes into the band's table. */
	private static void feed(Band band, int offset, JSONArray minutes) throws Exception {
		LocalDate d = LocalDate.now().plusDays(offset);
		// The band's table for that date is indexed by minute of day. Each fed record sets its
		// minute's pair from the "f" and "e" fields, and minutes not in the list keep what the
		// table had.
		int[][] table = band.day(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
		for (int i = 0; i < minutes.length(); i++) {
			JSONObject r = minutes.getJSONObject(i);
			table[r.getInt("m")] = new int[]{r.getInt("f"), r.getInt("e")};
		}
	}
}
