/*
 * From the main screen's settings tab, taps each row and checks which activity it starts. It then
 * changes the account flags so that the bind row shows and checks that row too. Last, it turns one
 * option off in the alert-mode dialog and reads back the three stored flags. Each
 * getNextStartedActivity call takes an intent off the queue, so every loop pass sees only the one
 * its own tap started.
 */
package com.lanvavik.one.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lanvavik.one.DayMinutes;
import com.lanvavik.one.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.lanvavik.one.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab: each row opens the screen it names; the alert-mode dialog keeps its three switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {

	@Test
	public void rowsOpenTheirScreensAndAlertModeIsStored() {
		DayMinutes.signIn();
		TestServer.get();
		DayMinutes.storeBoth();
		MyApp.prefs.edit().putBoolean("isQQ", false).commit();   // an email account: the password row shows
		MainActivity main = Screens.startMain();
		tap(main, R.id.btn_setting);

		// rows and screens are parallel arrays: the row at index i must open screens[i], so both
		// must keep the same length and order.
		int[] rows = {R.id.my_info, R.id.setpass, R.id.mailrlly, R.id.my_goal, R.id.custom_setting_rlly,
				R.id.my_alarm_clock, R.id.notitoggle, R.id.setting_about};
		Class<?>[] screens = {UserInfoActivity.class, ChangePassWordActivity.class, MailActivity.class,
				MyGoalOneActivity.class, CustomSettingActivity.class, AlarmClockActivity.class,
				NotiToggleActivity.class, AboutActivity.class};
		for (int i = 0; i < rows.length; i++) {
			tap(main, rows[i]);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// a QQ account not yet bound to an email shows the bind row instead
		MyApp.prefs.edit().putBoolean("isQQ", true).putBoolean("isBindUser", false).commit();
		// Leaving the tab and coming back shows the settings tab again after the flags change, so
		// the bind row appears.
		tap(main, R.id.btn_personal);
		tap(main, R.id.btn_setting);
		tap(main, R.id.setBindUser);
		assertEquals(BindUserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		tap(main, R.id.my_alert);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView modes = dialog.getListView();
		assertEquals("SMS", modes.getAdapter().getItem(1));
		// Clicking item 1 turns SMS from on to off; the other two items keep their state.
		modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);      // SMS off
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// alarm1 to alarm3 follow the dialog's three items; defaults opposite to the expected
		// values make a missing key fail.
		assertTrue(MyApp.prefs.getBoolean("alarm1", false));
		assertFalse(MyApp.prefs.getBoolean("alarm2", true));
		assertTrue(MyApp.prefs.getBoolean("alarm3", false));
	}
}
