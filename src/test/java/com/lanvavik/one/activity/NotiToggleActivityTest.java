/*
 * Adds two quiet periods from the settings tab and checks the prefs string stored for each and the
 * text shown for it. It also checks that a third add is refused with a toast and that deleting the
 * first period moves the second one up. addDialog opens the add dialog and returns its four
 * pickers by child position. ok confirms the dialog and drains the main looper, so the save has
 * run before the prefs are read.
 */
package com.lanvavik.one.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.lanvavik.one.DayMinutes;
import com.lanvavik.one.TestServer;
import com.lanvavik.one.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lanvavik.one.activity.Screens.scroll;
import static com.lanvavik.one.activity.Screens.tap;
import static com.lanvavik.one.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J3: quiet periods from the settings tab, picked with TimeRangePicker and kept in the prefs. */
@RunWith(RobolectricTestRunner.class)
public class NotiToggleActivityTest {

	/** The add dialog's four pickers: start hour, start minute, end hour, end minute. */
	private static NumberPicker[] addDialog(NotiToggleActivity noti) {
		tap(noti, R.id.add_lnly);
		ViewGroup range = (ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		NumberPicker[] pickers = new NumberPicker[4];
		for (int i = 0; i < 4; i++) {
			// Relies on the dialog view's first four children being NumberPickers in this order; a
			// change in the layout breaks the cast or swaps the fields.
			pickers[i] = (NumberPicker) range.getChildAt(i);
		}
		return pickers;
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's handler may post work; idling the looper runs it, so the prefs are
		// written before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void twoQuietPeriodsAreStoredShownAndDeleted() {
		DayMinutes.signIn();
		TestServer.get();
		MainActivity main = Screens.startMain();
		tap(main, R.id.btn_setting);
		tap(main, R.id.notitoggle);
		NotiToggleActivity noti = Ui.follow(main, NotiToggleActivity.class);

		NumberPicker[] night = addDialog(noti);
		scroll(night[0], 22);
		scroll(night[1], 30);
		scroll(night[2], 6);
		scroll(night[3], 45);
		ok();
		NumberPicker[] soon = addDialog(noti);        // the start left as shown: now
		// The end hour is two hours after the start hour, wrapping at midnight: a start hour of 23
		// gives an end hour of 1. The end minute is left as the picker showed it.
		int endHour = (soon[0].getValue() + 2) % 24;
		scroll(soon[2], endHour);
		ok();
		// The stored form is zero-padded "HH:MM-HH:MM"; for example 7, 5, 9, 0 gives
		// "07:05-09:00".
		String second = String.format("%02d:%02d-%02d:%02d", soon[0].getValue(), soon[1].getValue(), endHour, soon[3].getValue());
		assertEquals("22:30-06:45", MyApp.prefs.getString("noti_one", ""));
		assertEquals(second, MyApp.prefs.getString("noti_two", ""));
		// With two periods stored, the add row shows the noti_count_error2 toast instead of
		// opening the dialog.
		tap(noti, R.id.add_lnly);
		assertEquals(noti.getString(R.string.noti_count_error2), ShadowToast.getTextOfLatestToast());

		// Tapping the row again opens a new screen that reads the prefs back; the display replaces
		// the dash with " ~ ".
		tap(main, R.id.notitoggle);
		NotiToggleActivity again = Ui.follow(main, NotiToggleActivity.class);
		assertEquals("22:30 ~ 06:45", text(again, R.id.noti_one));
		assertEquals(second.replace("-", " ~ "), text(again, R.id.noti_two));
		tap(again, R.id.del_one);                  // the second moves up
		assertEquals(second, MyApp.prefs.getString("noti_one", ""));
		assertEquals("", MyApp.prefs.getString("noti_two", ""));

		tap(main, R.id.notitoggle);
		NotiToggleActivity last = Ui.follow(main, NotiToggleActivity.class);
		assertEquals(second.replace("-", " ~ "), text(last, R.id.noti_one));
		// With a single period left, the second row is hidden; after the last delete the first row
		// is hidden as well.
		assertEquals(View.GONE, last.findViewById(R.id.rl_noti_two).getVisibility());
		tap(last, R.id.del_one);
		assertEquals("", MyApp.prefs.getString("noti_one", ""));
		assertEquals(View.GONE, last.findViewById(R.id.rl_noti_one).getVisibility());
	}
}
