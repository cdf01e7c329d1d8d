/*
 * Robolectric tests of how a sync with the band is set up and timed. setUp signs in and takes the
 * BLE service from MyApp.bluetoothController. It also swaps MyApp.mainHandler for one that records
 * each message code in told, and clears any hourly timer left in the static syncTimer. The tests
 * call AppUtils.startBandSync and read the sync cursor it leaves in MyApp's static fields, wait
 * for codes in told, and create and destroy services to check which one owns the timers.
 */
package com.lanvavik.sz80net.zlblewristband.serv;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvavik.one.BandTests;
import com.lanvavik.one.DayMinutes;
import com.lanvavik.one.activity.MyApp;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import unnamed.AppUtils;
import unnamed.PeriodicSyncTask;
import wristband.Band;

import static com.lanvavik.one.BandTests.until;
import static com.lanvavik.one.DayMinutes.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The rules under a sync from the band: where it starts, what it owes, and the hourly timer that starts it. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
	/**
	 * Message codes the app posted to the main handler, in order; tests wait for one such as 31 or
	 * 4 to appear.
	 */
	private final List<Integer> told = new ArrayList<>();
	private API17And18ParentService service;

	@Before
	public void setUp() {
		BandTests.start();
		DayMinutes.signIn();
		service = MyApp.bluetoothController.service;
		// Replaced after signIn, so everything the app posts from here on lands in told on the
		// main looper.
		MyApp.mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		// syncTimer is static and outlives a test's service, so an earlier test's timer is
		// cancelled; the hourly-timer test expects null at its start.
		if (API17And18ParentService.syncTimer != null) {
			API17And18ParentService.syncTimer.cancel();
			API17And18ParentService.syncTimer = null;
		}
	}

	@After
	public void stopTimers() {
		// no band answers here: the sync's resends and the hourly timer end with the test
		if (service.packetTimer != null) {
			service.packetTimer.cancel();
		}
		if (API17And18ParentService.syncTimer != null) {
			API17And18ParentService.syncTimer.cancel();
			API17And18ParentService.syncTimer = null;
		}
		MyApp.syncEnabled = false;
	}

	@Test
	public void aSyncGoesOnFromTheLastStoredMinuteUpToNow() throws Exception {
		// yesterday held to 10:00: the rest of it, then today up to now
		String yesterday = minutes(600);
		long before = sinceMidnight();
		int owed = AppUtils.startBandSync(day(-1), yesterday);
		// Yesterday held 600 minutes, so 1440 - 600 = 840 remain, plus today's minutes so far: at
		// 09:00 that is 840 + 540 = 1380. The lower bound allows one less, for a minute turning
		// over during the call.
		assertTrue(owed + " owed", 840 + before - 1 <= owed && owed <= 840 + sinceMidnight());
		// The cursor points at yesterday's minute 600, the first not held.
		assertCursor(-1, 600);
		assertTrue(MyApp.syncEnabled);
		// dataArray starts from the 600 minutes yesterday already held.
		assertEquals(600, MyApp.dataArray.length());

		// last synced ten days ago after a walk: that day is closed with empty minutes and keeps its
		// walk, the days the band no longer holds are kept empty, and the sync starts two days back
		MyApp.syncEnabled = false;
		JSONArray walked = new JSONArray();
		// 8 * 60 + 30 = 510 minutes of the first sample day, up to 08:30.
		for (int m = 0; m < 8 * 60 + 30; m++) {
			walked.put(DayMinutes.first().get(m));
		}
		AppUtils.saveDayRecords(walked, day(-10), false);
		before = sinceMidnight();
		owed = AppUtils.startBandSync(day(-10), walked.toString());
		// Two full days, -2 and -1, plus today so far: at 09:00 that is 2 * 1440 + 540 = 3420.
		assertTrue(owed + " owed", 2 * 1440 + before - 1 <= owed && owed <= 2 * 1440 + sinceMidnight());
		JSONArray closed = new JSONArray(MyApp.dayDataStore.getDayJson(day(-10)));
		assertEquals(1440, closed.length());
		// The closed day is padded to all 1440 minutes, the last with m 1439.
		assertEquals(1439, closed.getJSONObject(1439).getInt("m"));
		// Its steps stay 3000, all from the walk; the padding adds none.
		assertEquals(3000, MyApp.dayDataStore.getDayData(day(-10)).getSteps());
		for (int d = -9; d <= -3; d++) {
			assertEquals("[]", MyApp.dayDataStore.getDayJson(day(d)));
		}
		// Days -9 to -3 are stored as empty arrays, while day -2 has nothing stored yet, since the
		// sync starts there.
		assertNull(MyApp.dayDataStore.getDayJson(day(-2)));
		assertCursor(-2, 0);

		// today held up to now: already synced, nothing asked
		MyApp.syncEnabled = false;
		// Held to one minute past now: owed is below 1, syncEnabled stays false and code 31 is
		// posted.
		owed = AppUtils.startBandSync(day(0), minutes((int) sinceMidnight() + 1));
		assertTrue(owed < 1);
		assertFalse(MyApp.syncEnabled);
		until("already synced told", () -> told.contains(31));
	}

	@Test
	public void theHourlySyncTimerStartsOnceTheBandIsConfigured() throws Exception {
		Band band = new Band("LANVAVIK One", "C4:BE:84:00:06:1A", BandTests.newBandId());
		MyApp.bluetoothController.setHandler(MyApp.mainHandler);
		MyApp.bluetoothController.connect(band.device);
		assertNull(API17And18ParentService.syncTimer);
		// The hourly timer exists only after connecting leads to code 4.
		until("the band configured", () -> told.contains(4));
		assertNotNull(API17And18ParentService.syncTimer);

		// its hourly task asks the service for a sync: with today held up to now, nothing is owed
		MyApp.dayDataStore.saveDayData(day(0), minutes((int) sinceMidnight() + 1), 0, 0, 0, 0, "[]", 0, -1);
		new PeriodicSyncTask(service, null).run();
		until("already synced told", () -> told.contains(31));
	}

	@Test
	public void aDestroyedServiceStopsItsTimersAndTheNextOneStartsItsOwn() {
		ServiceController<API18Service> first = Robolectric.buildService(API18Service.class).create();
		first.get().startSyncTimers();
		first.get().startReconnectTimer(2);
		Timer hourly = API17And18ParentService.syncTimer, reconnect = API17And18ParentService.reconnectTimer;
		first.destroy();
		for (Timer stopped : new Timer[]{hourly, reconnect, first.get().keepAliveTimer}) {
			// Scheduling on a cancelled java.util.Timer throws IllegalStateException, so each of
			// the hourly, reconnect and keep-alive timers is shown to be cancelled by destroy.
			assertThrows(IllegalStateException.class, () -> stopped.schedule(new PeriodicSyncTask(service, null), 0));
		}

		ServiceController<API18Service> next = Robolectric.buildService(API18Service.class).create();
		next.get().startSyncTimers();
		next.get().startReconnectTimer(2);
		// The new service makes fresh timers rather than reusing the static ones the first one
		// cancelled.
		assertNotSame(hourly, API17And18ParentService.syncTimer);
		assertNotSame(reconnect, API17And18ParentService.reconnectTimer);
		next.destroy();
	}

	private static void assertCursor(int offset, int minute) {
		LocalDate d = LocalDate.now().plusDays(offset);
		// LocalDate.toString gives yyyy-MM-dd, so the cursor fields are zero-padded the same way
		// to compare.
		assertEquals(d.toString() + " " + minute, String.format("%04d-%02d-%02d %d", MyApp.syncYear, MyApp.syncMonth,
				MyApp.syncDay, MyApp.syncMinute));
		assertFalse(MyApp.startDateIsToday);
	}

	/** A day's first minutes, empty. */
	private static String minutes(int count) {
		// From an empty array this gives count records, minutes 0 to count - 1.
		return AppUtils.fillEmptyMinutes(0, count, new JSONArray());
	}

	private static long sinceMidnight() {
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		// Midnight keeps the current seconds, so the difference is whole minutes, the minute of
		// the day: at 09:15:42 it is 555.
		return (System.currentTimeMillis() - midnight.getTimeInMillis()) / 60000;
	}
}
