/*
 * Checks the order in which AppUtils.navigateToNextPage routes after sign-in, changing one stored
 * condition at a time so that each step in turn becomes the first unmet one. The helper next runs
 * the routing from a throwaway activity, checks that the activity finished, and returns the intent
 * it started.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order after a sign-in: profile, step goal, sleep goal, then the main screen (band bound) or the band search. */
@RunWith(RobolectricTestRunner.class)
public class NavigateToNextPageTest {

	private static Intent next() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtils.navigateToNextPage(from);
		assertTrue(from.isFinishing());
		return shadowOf(from).getNextStartedActivity();
	}

	private static void opens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void firstUnmetStepWins() {
		// A height of "0.0" counts as missing, so the profile screen opens first even though the
		// goals and the MAC address are set, and it opens in register mode.
		MyApp.myInfo.height = "0.0";
		MyApp.myInfo.macAddress = "AA:BB:CC:DD:EE:FF";
		MyApp.prefs.edit().putInt("walk", 10000).putString("timeInterval", "08:00").commit();
		Intent intent = next();
		opens(UserInfoActivity.class, intent);
		assertTrue(intent.getBooleanExtra("isRegister", false));

		MyApp.myInfo.height = "1.75";
		// A walk goal of 0 and a timeInterval of "00:00" both count as unset; the step goal is
		// checked before the sleep goal.
		MyApp.prefs.edit().putInt("walk", 0).putString("timeInterval", "00:00").commit();
		opens(MyGoalOneActivity.class, next());

		MyApp.prefs.edit().putInt("walk", 10000).commit();
		intent = next();
		opens(MyGoalTwoActivity.class, intent);
		assertTrue(intent.getBooleanExtra("isRegister", false));

		MyApp.prefs.edit().putString("timeInterval", "08:00").commit();
		intent = next();
		opens(MainActivity.class, intent);
		// With a full MAC address the main screen gets isConn. The short "AABBCC" still opens the
		// main screen, but without that extra, and an empty address sends the user to the band
		// search instead.
		assertTrue(intent.getBooleanExtra("isConn", false));

		MyApp.myInfo.macAddress = "AABBCC";
		intent = next();
		opens(MainActivity.class, intent);
		assertTrue(!intent.hasExtra("isConn"));

		MyApp.myInfo.macAddress = "";
		opens(SearchDeviceActivity.class, next());
	}
}
