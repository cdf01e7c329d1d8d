/*
 * Walks the vibration count screen end to end against a bound simulated band. A band with the
 * older version gets the not-supported message and the screen closes; a supported one lets the
 * phone and QQ counts be picked and saved. That save is checked on the band's last vibration
 * command, the server account, the prefs and MyApp.customSetting, and a reopened screen shows the
 * saved counts. A final save with the band gone still reaches the server and the prefs while
 * telling the user.
 */
package com.lanvavik.one.activity;


import com.lanvavik.one.BandTests;
import com.lanvavik.one.TestServer;
import com.lanvavik.one.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import wristband.Band;

import static com.lanvavik.one.BandTests.pass;
import static com.lanvavik.one.BandTests.until;
import static com.lanvavik.one.activity.Screens.scroll;
import static com.lanvavik.one.activity.Screens.tap;
import static com.lanvavik.one.activity.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J2: the vibration counts from the settings tab: the band's version, the server, the prefs, the band. */
@RunWith(RobolectricTestRunner.class)
public class CustomSettingActivityTest {

	@Test
	public void countsAreSavedOnTheServerAndSentToTheBand() {
		BandTests.start();
		String cal = BandTests.signIn("cal", "1.70");
		Band band = BandTests.boundBand(cal, "C4:BE:84:00:07:02");
		BandTests.restartApp();
		MainActivity main = BandTests.openMain();
		// Waits for the first link's setup, then lets its replies pass so they are not taken as
		// later answers.
		until("the band linked", () -> band.linked() && MyApp.deviceBound && band.times.size() == 1);
		pass(3000);
		tap(main, R.id.btn_setting);

		// This version is the only thing that differs between the refused opening and the accepted
		// one.
		band.version = 0x00110300;
		tap(main, R.id.custom_setting_rlly);
		CustomSettingActivity old = Ui.follow(main, CustomSettingActivity.class);
		until("closed", old::isFinishing);
		assertEquals(old.getString(R.string.check_no_support), ShadowToast.getTextOfLatestToast());

		band.version = 0x00110301;
		tap(main, R.id.custom_setting_rlly);
		CustomSettingActivity custom = Ui.follow(main, CustomSettingActivity.class);
		// The version check runs behind a dialog, which closes once the band has answered.
		until("the version checked", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(custom.getString(R.string.check_support), ShadowToast.getTextOfLatestToast());
		tap(custom, R.id.phone_rlly);
		// Each picker is opened by tapping its row first; scroll then sets it to the given count.
		scroll(custom, R.id.phone_select_picker, 5);
		tap(custom, R.id.qq_rlly);
		scroll(custom, R.id.qq_select_picker, 4);
		assertEquals("5 times", text(custom, R.id.phone_times_txt));
		tap(custom, R.id.custom_setting_update_txt);
		until("closed", custom::isFinishing);

		// The band's newest vibration command must carry the counts as saved.
		assertArrayEquals(new int[]{5, 1, 2, 2, 1, 1, 2, 4, 2, 2}, band.vibrations.get(band.vibrations.size() - 1));
		Map<String, String> saved = TestServer.get().account(cal);
		assertEquals("5", saved.get("vibrationNumber_phone"));
		assertEquals("4", saved.get("vibrationNumber_qq"));
		assertEquals(5, MyApp.prefs.getInt("phoneShakeTimes", 0));
		assertEquals(4, MyApp.prefs.getInt("qqShakeTimes", 0));
		// The in-memory settings are updated too, not only the stored copies.
		assertEquals(4, MyApp.customSetting.vibrationNumber_qq);

		tap(main, R.id.custom_setting_rlly);
		CustomSettingActivity again = Ui.follow(main, CustomSettingActivity.class);
		until("the version checked", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("5 times", text(again, R.id.phone_times_txt));
		assertEquals("4 times", text(again, R.id.qq_times_txt));
		// the band goes away while the screen is open: the save is kept and told, the screen stays usable
		band.powerOff();
		// deviceBound clears once the app notices the link has gone.
		until("the link lost", () -> !MyApp.deviceBound);
		tap(again, R.id.normal_rlly);
		scroll(again, R.id.normal_select_picker, 6);
		tap(again, R.id.custom_setting_update_txt);
		until("told", () -> again.getString(R.string.check_no_connect).equals(ShadowToast.getTextOfLatestToast()));
		// The dialog shown during the save is closed even though the band could not be told.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("6", TestServer.get().account(cal).get("vibrationNumber_Normal"));
		assertEquals(6, MyApp.prefs.getInt("normalShowTimes", 0));
	}
}
