/*
 * Static helpers shared by band-link tests, meant to be called in order. start resets statics and
 * brings up the server. signIn and boundBand put an account and a band into the server and the
 * prefs. openMain or restartApp bring the app up on that state, and until or pass drive the paused
 * main looper while background threads work. The account and band counters live as long as the
 * class, so each call yields values no earlier test used.
 */
package com.lanvavik.one;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.lanvavik.one.activity.MainActivity;
import com.lanvavik.one.activity.MyApp;
import com.lanvavik.sz80net.zlblewristband.serv.API17And18ParentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import wristband.Band;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the band-link tests: the main looper's clock run in step with real time (the app's
 * timers are java.util.Timer threads), and a fresh start of the link.
 */
public final class BandTests {
	/**
	 * Before each test: the web service up, the BLE service bound, no link flag or reconnect
	 * timer left over from an earlier test (statics outlive a test), frames drawn only as the
	 * clock moves (the search rings animate forever).
	 */
	public static void start() {
		ShadowChoreographer.setPaused(true);
		// A single chained assignment: all four flags end false.
		MyApp.deviceBound = MyApp.bluetoothSupported = MyApp.isReconnecting = MyApp.manualDisconnect = false;
		if (API17And18ParentService.reconnectTimer != null) {
			API17And18ParentService.reconnectTimer.cancel();
			API17And18ParentService.reconnectTimer = null;
		}
		TestServer.get();
		// Drains whatever is already queued on the main looper, so the test starts from an idle
		// queue.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int accounts;

	/** A new signed-in account, as the login leaves it (prefs and MyApp.myInfo); its email. */
	public static String signIn(String name, String height) {
		String email = name + (++accounts) + "@example.com";
		TestServer.get().addAccount(email, "digest");
		// commit writes synchronously, so the app sees these prefs as soon as this returns.
		MyApp.prefs.edit().putBoolean("isLogin", false).putString("email", email).putString("height", height).commit();
		MyApp.myInfo.accountNumber = email;
		MyApp.myInfo.height = height;
		return email;
	}

	private static int bands;

	/** A band id (24 hex digits) no earlier test has bound on the web service stand-in. */
	public static String newBandId() {
		// Twenty fixed digits plus a four-digit hex counter: the first call ends in 0001, and ids
		// keep 24 digits up to the 65535th call.
		return String.format("0a1b2c3d4e5f60718293%04x", ++bands);
	}

	/** A band of its own bound to the account, as a bind leaves the web service and the prefs. */
	public static Band boundBand(String account, String mac) {
		String id = newBandId();
		Band band = new Band("LANVAVIK One", mac, id);
		// Registers the bind on the server first, then writes the same id and mac to the prefs, so
		// both sides agree.
		TestServer.post("braceletProductListBind", "accountNumber", account, "productNumber", id, "macAddress", mac);
		MyApp.prefs.edit().putBoolean("isBind", true).putString("productNumber", id).putString("macAddress", mac).commit();
		return band;
	}

	/** The main screen, as sign-in opens it with a bound band. */
	public static MainActivity openMain() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isConn", true);
		// setup runs create, start, post-create, resume and visible, so the returned activity is
		// already on screen.
		return Robolectric.buildActivity(MainActivity.class, start).setup().get();
	}

	/** The app started again (a new process) with what the prefs now hold. */
	public static void restartApp() {
		((MyApp) RuntimeEnvironment.getApplication()).onCreate();
		// Runs what onCreate posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper in step with real time until done holds; fails after 25 s. The clock
	 * moves at most 5 ms a step, so other threads run between messages even when it catches up
	 * after the main thread slept.
	 */
	public static void until(String what, BooleanSupplier done) {
		long start = System.currentTimeMillis(), looperStart = SystemClock.uptimeMillis();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > start + 25000) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// How far the looper's clock trails real time since the call began. After 12 ms of
			// real time, with the looper 5 ms past its start, behind is 7 and this step idles 5
			// ms. A negative value idles 0.
			long behind = looperStart + System.currentTimeMillis() - start - SystemClock.uptimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(Math.max(behind, 0), 5)));
		}
	}

	/**
	 * Waits the given real milliseconds while the looper keeps pace, so timers on other threads
	 * and main-thread messages both come due.
	 */
	public static void pass(long millis) {
		long end = System.currentTimeMillis() + millis;
		until("time", () -> System.currentTimeMillis() >= end);
	}
}
