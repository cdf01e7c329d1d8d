/*
 * Drives the share menu from two screens, the main screen and the day sport screen, and judges
 * each share by the WeChat SDK's log lines. share opens a screen's popup menu, picks its first
 * row, then picks a target in the share dialog, checking that each window closes. click builds the
 * row's view and fires the item click, then runs the main looper. Native graphics mode gives the
 * screenshots real bitmaps.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.lanvavik.one.DayMinutes;
import com.lanvavik.one.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static com.lanvavik.one.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share: the menu opens the share dialog and either choice hands a screenshot to WeChat's SDK.
 * WeChat is not installed here, so the SDK takes the request and turns it down (it logs why).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	@Test
	public void menuSharesTheScreenToWeChat() {
		DayMinutes.signIn();
		TestServer.get();
		DayMinutes.storeBoth();
		MainActivity main = Screens.startMain();
		share(main, R.id.btn_menu, 0);        // WeChat chat
		// Stepping back a day and tapping the running panel starts DaySportActivity. Robolectric
		// does not launch it, so it is built from the intent that main recorded.
		tap(main, R.id.pre_day_lnly);
		tap(main, R.id.lin_running);
		DaySportActivity sport = Robolectric.buildActivity(DaySportActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		share(sport, R.id.menu_lnly, 1);      // Moments

		// Keeps only the SDK's sendReq lines; the two shares must each produce one refusal, in
		// order.
		List<String> requests = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("MicroMsg.SDK.WXApiImplV10") && item.msg.startsWith("sendReq")) {
				requests.add(item.msg);
			}
		}
		assertEquals(List.of("sendReq failed for wechat app signature check failed",
				"sendReq failed for wechat app signature check failed"), requests);
	}

	private static void share(Activity screen, int menu, int choice) {
		tap(screen, menu);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click((AdapterView<?>) popup.getContentView().findViewById(R.id.menu_list), 0);   // "Share"
		assertFalse(popup.isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		click((AdapterView<?>) dialog.findViewById(R.id.share_list), choice);
		assertFalse(dialog.isShowing());
	}

	private static void click(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a fresh row; the position is also passed as
		// the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
