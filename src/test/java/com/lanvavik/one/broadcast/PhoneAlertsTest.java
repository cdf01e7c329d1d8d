/*
 * Robolectric tests of the receivers that turn phone events into band alerts. Each scenario signs
 * in, binds a simulated band and waits for it to link. It then fires a ring, an SMS or a calendar
 * reminder and compares the list of alert codes the band recorded. Between events the prefs
 * switches alarm1 to alarm3, the quiet windows noti_one and noti_two, and MyApp.syncEnabled are
 * set one at a time and undone before the next step, so each silenced event has exactly one cause.
 * The last test calls both checkAlertAllowed methods directly over a table of windows and minutes.
 */
package com.lanvavik.one.broadcast;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;
import android.telephony.TelephonyManager;

import com.lanvavik.one.BandTests;
import com.lanvavik.one.activity.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.util.List;

import calendar.CalendarAlertsProvider;
import wristband.Band;

import static com.lanvavik.one.BandTests.pass;
import static com.lanvavik.one.BandTests.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The phone's call, SMS and calendar events reach the bound band as alerts {0,k}, through the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAlertsTest {
	/**
	 * The application Robolectric built from the manifest; broadcasts sent through it reach the
	 * manifest's receivers.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Band band;

	/** Signed in with a band bound; the app starts, the main screen opens and the band links. */
	private void bandLinked() {
		BandTests.start();
		PhoneBroadcastReceiver.listener = null; // a new process: no call-state listener yet
		String ann = BandTests.signIn("ann", "1.80");
		band = BandTests.boundBand(ann, "C4:BE:84:00:02:0A");
		BandTests.restartApp();
		BandTests.openMain();
		// Also waits for one entry in band.times, so every test starts counting alerts from the
		// same point after the link.
		until("the band linked", () -> band.linked() && MyApp.deviceBound && band.times.size() == 1);
	}

	/** A quiet period "HH:mm-HH:mm" from a few minutes ago to a few minutes from now. */
	private static String aroundNow() {
		LocalTime now = LocalTime.now();
		// %tR formats HH:mm, so at 10:00 this gives "09:57-10:03", a window the current minute
		// lies strictly inside; just after midnight it wraps, like the 22:00-07:00 cases below.
		return String.format("%tR-%tR", now.minusMinutes(3), now.plusMinutes(3));
	}

	/** The phone's call state changes: its listeners are told, then the PHONE_STATE broadcast goes out. */
	private void callState(int state, String extra) {
		// The shadow's call state is set first so registered phone-state listeners see the change,
		// then the broadcast reaches the manifest receiver; pass(300) gives the alert time to go
		// out.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5550100");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extra).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
		pass(300);
	}

	private void ring() {
		// A full ring is RINGING then back to IDLE, so the next ring starts as a new incoming
		// call.
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
		callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
	}

	@Test
	public void eachRingAlertsOnceUnlessSilenced() {
		bandLinked();
		ring();
		ring();
		// Two rings give two alerts of code 0: one per ring, none for the return to idle.
		assertEquals(List.of(0, 0), band.alerts);

		// Three rings follow, each with one reason to stay silent and the previous one undone:
		// calls switched off by alarm1, a noti_one window around now, and syncEnabled true.
		MyApp.prefs.edit().putBoolean("alarm1", false).commit();
		ring();
		MyApp.prefs.edit().putBoolean("alarm1", true).putString("noti_one", aroundNow()).commit();
		ring();
		// An empty window means no quiet period, as the last table case below shows.
		MyApp.prefs.edit().putString("noti_one", "").commit();
		MyApp.syncEnabled = true;
		ring();
		MyApp.syncEnabled = false;
		assertEquals(List.of(0, 0), band.alerts);
	}

	private void sms() {
		// The intent carries no message; the receiver alerts on the action alone, giving code 1.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		pass(300);
	}

	@Test
	public void smsAlertsUnlessSilenced() {
		bandLinked();
		sms();
		assertEquals(List.of(1), band.alerts);

		MyApp.prefs.edit().putBoolean("alarm2", false).commit();
		sms();
		MyApp.prefs.edit().putBoolean("alarm2", true).putString("noti_two", aroundNow()).commit();
		sms();
		MyApp.prefs.edit().putString("noti_two", "").commit();
		MyApp.syncEnabled = true;
		sms();
		MyApp.syncEnabled = false;
		assertEquals(List.of(1), band.alerts);
	}

	/** An SMS starts the process: it arrives before the BLE service is bound, so there is no link to alert. */
	@Test
	public void smsBeforeTheServiceIsBoundThrowsNothing() {
		// Only the app's onCreate runs, no activity, so the BLE service is never bound; the
		// receiver is called directly and the test passes if nothing throws.
		BandTests.start();
		((MyApp) app).onCreate();
		new SMSBroadcastReceiver().onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED"));
		BandTests.pass(300);
	}

	/** The calendar schedules an alert, broadcasts the reminder, then marks the alert fired. */
	private void remind() {
		ContentValues alert = new ContentValues();
		long at = System.currentTimeMillis();
		alert.put(CalendarAlerts.EVENT_ID, 7);
		alert.put(CalendarAlerts.ALARM_TIME, at);
		alert.put(CalendarAlerts.STATE, CalendarAlerts.STATE_SCHEDULED);
		Uri row = app.getContentResolver().insert(CalendarAlerts.CONTENT_URI, alert);
		// Sent to the receivers the package manager finds for it, as the system does: Robolectric's own
		// matching of manifest receivers reads their actions only, not the filter's content scheme.
		Intent reminder = new Intent(CalendarContract.ACTION_EVENT_REMINDER, Uri.parse("content://com.android.calendar/" + at));
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(reminder, 0)) {
			app.sendBroadcast(new Intent(reminder).setClassName(app, receiver.activityInfo.name));
		}
		// The row turns to fired only after the broadcast and a 1000 ms pass, keeping the
		// calendar's order: reminder first, fired state later.
		pass(1000);
		ContentValues fired = new ContentValues();
		fired.put(CalendarAlerts.STATE, CalendarAlerts.STATE_FIRED);
		// The new row's _id is the last path segment of the uri insert returned.
		app.getContentResolver().update(CalendarAlerts.CONTENT_URI, fired, "_id=?", new String[]{row.getLastPathSegment()});
	}

	@Test
	public void firedCalendarReminderAlertsUnlessSwitchedOff() {
		// The provider is registered under the calendar authority before the app can query
		// CalendarAlerts.
		Robolectric.setupContentProvider(CalendarAlertsProvider.class, "com.android.calendar");
		bandLinked();
		remind();
		// Awaited rather than asserted at once, since the alert may come after remind returns.
		until("the reminder told", () -> band.alerts.equals(List.of(3)));

		MyApp.prefs.edit().putBoolean("alarm3", false).commit();
		remind();
		// With alarm3 off, six seconds pass before checking, so a late alert would have shown up;
		// the list still holds the single 3.
		pass(6000);
		assertEquals(List.of(3), band.alerts);
	}

	@Test
	public void quietPeriodSilencesStrictlyInsideItsWindow() {
		PhoneBroadcastReceiver phone = new PhoneBroadcastReceiver();
		AlertReceiver calendar = new AlertReceiver();
		// 8:00-10:00 silences 481 (8:01) but not 480 or 600, so both ends lie outside. 22:00-07:00
		// crosses midnight: 1380 (23:00) and 300 (5:00) are silenced, 420 (7:00) and 720 are not.
		// 9:30-9:30 silences 570 itself, and an empty window silences nothing.
		String[] windows = {"8:00-10:00", "8:00-10:00", "8:00-10:00", "22:00-07:00", "22:00-07:00", "22:00-07:00", "22:00-07:00", "9:30-9:30", ""};
		int[] minutes = {481, 480, 600, 1380, 300, 420, 720, 570, 600};
		boolean[] alerts = {false, true, true, false, false, true, true, false, true};
		for (int i = 0; i < windows.length; i++) {
			// Both receivers must agree on every case; the message names the window and minute
			// that failed.
			assertEquals(windows[i] + " at " + minutes[i], alerts[i], PhoneBroadcastReceiver.checkAlertAllowed(phone, windows[i], minutes[i]));
			assertEquals(windows[i] + " at " + minutes[i], alerts[i], AlertReceiver.checkAlertAllowed(calendar, windows[i], minutes[i]));
		}
	}
}
