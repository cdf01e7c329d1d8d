/*
 * Checks the server's copy of day data in both directions for the account and product that
 * DayMinutes provides. A fresh main screen, under a loading dialog, reads the stored days back
 * from the server and shows them. The upload row in the settings tab sends the locally stored days
 * to the server. The before step signs in and registers the account on the test server.
 */
package com.lanvavik.one.activity;

import android.app.ProgressDialog;

import com.lanvavik.one.DayMinutes;
import com.lanvavik.one.Ui;
import com.lanvavik.one.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServiceAppServer;

import static com.lanvavik.one.DayMinutes.ACCOUNT;
import static com.lanvavik.one.DayMinutes.PRODUCT;
import static com.lanvavik.one.DayMinutes.day;
import static com.lanvavik.one.activity.Screens.tap;
import static com.lanvavik.one.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The server's copy of the days: read back on a new phone, written by the upload. */
@RunWith(RobolectricTestRunner.class)
public class ServerCopyTest {
	private ServiceAppServer server;

	@Before
	public void signIn() {
		DayMinutes.signIn();
		server = TestServer.get();
		server.addAccount(ACCOUNT, "digest");
	}

	@Test
	public void newPhoneReadsTheLastSevenDaysFromTheServer() {
		// Two days are placed on the server, each as the JSON string of a DayMinutes day.
		server.putDayData(ACCOUNT, PRODUCT, day(-2), DayMinutes.first().toString());
		server.putDayData(ACCOUNT, PRODUCT, day(-1), DayMinutes.second().toString());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading the last seven days...", shadowOf(loading).getMessage());
		// The loading dialog closing marks the end of the download, so the store is read only
		// after that.
		Ui.until(() -> !loading.isShowing());

		// The downloaded day is stored exactly as the server held it, and the other day parses
		// back to 6200 steps.
		assertEquals(DayMinutes.second().toString(), MyApp.dayDataStore.getDayJson(day(-1)));
		assertEquals(6200, MyApp.dayDataStore.getDayData(day(-2)).getSteps());
		// The previous-day row moves the today page back one day; the step and sleep values shown
		// then come from that day.
		tap(main, R.id.pre_day_lnly);
		assertEquals("10k steps", text(main, R.id.day_step));
		assertEquals("08", text(main, R.id.plan_sleeping_hour));
		assertEquals("10", text(main, R.id.plan_sleeping_min));

		// back on the main screen later, its upload check runs again (more than an hour since the last)
		controller.pause().resume();
		// upload_time becomes positive once the upload check has run on resume.
		Ui.until(() -> MyApp.prefs.getLong("upload_time", 0) > 0);
	}

	@Test
	public void uploadRowCopiesTheStoredDaysToTheServer() {
		DayMinutes.storeBoth();
		MainActivity main = Screens.startMain();
		tap(main, R.id.btn_setting);
		tap(main, R.id.setting_update);
		tap(main, R.id.upload_server);
		Ui.until(() -> "Upload complete".equals(ShadowToast.getTextOfLatestToast()));

		// The server copy of each day matches the locally stored JSON string for that day.
		assertEquals(MyApp.dayDataStore.getDayJson(day(-2)), server.dayData(ACCOUNT, PRODUCT, day(-2)));
		assertEquals(MyApp.dayDataStore.getDayJson(day(-1)), server.dayData(ACCOUNT, PRODUCT, day(-1)));
		// No data is stored for today, so nothing is uploaded for it.
		assertNull(server.dayData(ACCOUNT, PRODUCT, day(0)));
	}
}
