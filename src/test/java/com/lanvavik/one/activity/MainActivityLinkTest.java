/*
 * Drives the main screen against a simulated band already bound to a signed-in account. The tests
 * check four things: the app links to the band at start and sends it today's date, and the
 * disconnect tip shows and hides as the band powers off and on. They also check that standby,
 * reset and restart commands reach the band from the settings tab, and that unbinding clears the
 * binding locally and on the server. Every test starts from the fresh app that setUp builds, and
 * the helpers connected and lost put the link into a known state first. Waits use until, which
 * polls a named condition, while pass lets a fixed span of time go by.
 */
package com.lanvavik.one.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavik.one.BandTests;
import com.lanvavik.one.TestServer;
import com.lanvavik.one.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

import wristband.Band;

import static com.lanvavik.one.BandTests.pass;
import static com.lanvavik.one.BandTests.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A bound band and the main screen: reconnects, the disconnect tip, the band rows, unbinding. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLinkTest {
	/**
	 * The simulated band; its times, modes and link state record what the app sent it and whether
	 * it is linked.
	 */
	private Band a;
	private String ann;
	private MainActivity main;

	/** Signed in with band A bound, the app starts and the main screen opens. */
	@Before
	public void setUp() throws Exception {
		BandTests.start();
		ann = BandTests.signIn("ann", "1.80");
		a = BandTests.boundBand(ann, "C4:BE:84:00:01:0A");
		BandTests.restartApp();
		main = BandTests.openMain();
	}

	private View tip() {
		return main.findViewById(R.id.disconnect_tip_lnly);
	}

	private void connected() {
		// Waits on both sides of the link: the band reports linked, the app's deviceBound flag is
		// set, and exactly one time message has arrived. Each test therefore starts after the
		// first time sync.
		until("the band linked", () -> a.linked() && MyApp.deviceBound && a.times.size() == 1);
	}

	private void lost() {
		// Powering the band off is how a lost link is produced; the tip must become visible and
		// carry the disconnect text.
		a.powerOff();
		until("the tip shown", () -> tip().getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.disconnect_tip), ((TextView) main.findViewById(R.id.disconnect_tip_txt)).getText().toString());
	}

	@Test
	public void boundBandReconnectsAtStartAndIsToldTheTime() {
		connected();
		LocalDate today = LocalDate.now();
		int[] time = a.times.get(0);
		// The band holds a two-digit year, so its first field is compared with the year minus
		// 2000, followed by month and day.
		assertArrayEquals(new int[]{today.getYear() - 2000, today.getMonthValue(), today.getDayOfMonth()},
				new int[]{time[0], time[1], time[2]});
		assertEquals(View.GONE, tip().getVisibility());
		assertTrue(MyApp.bluetoothSupported);
		// keepAliveTimer is read by reflection from the service; a non-null value shows the
		// keep-alive was started once the link came up.
		assertNotNull(ReflectionHelpers.getField(MyApp.bluetoothController.service, "keepAliveTimer"));
	}

	@Test
	public void lostLinkIsShownAndTheBandComesBackByItself() {
		connected();
		lost();
		// A lost link clears deviceBound.
		assertFalse(MyApp.deviceBound);
		a.powerOn();
		// A second time message shows the app linked again and re-sent the date with no user
		// action, and the tip is gone.
		until("linked again", () -> a.linked() && tip().getVisibility() == View.GONE && a.times.size() == 2);
	}

	@Test
	public void tappingTheTipReconnects() {
		connected();
		lost();
		pass(1000);
		a.powerOn();
		tip().performClick();
		// Right after the tap, and before the link is back, the tip text switches to the click
		// variant.
		assertEquals(main.getString(R.string.disconnect_click_tip), ((TextView) main.findViewById(R.id.disconnect_tip_txt)).getText().toString());
		until("linked again", () -> a.linked() && tip().getVisibility() == View.GONE);
	}

	@Test
	public void standbyResetAndRestartReachTheBand() {
		connected();
		main.findViewById(R.id.btn_setting).performClick();
		pass(200);
		// Each row is reached by opening the bracelet entry again, then confirmed with the
		// dialog's positive button; the band records the modes in that order, so standby, reset
		// and restart give 0, 1 and 2.
		for (int row : new int[]{R.id.layout_bracelet_standby, R.id.layout_bracelet_reset, R.id.layout_bracelet_restart}) {
			main.findViewById(R.id.setting_bracelet).performClick();
			main.findViewById(row).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			pass(200);
		}
		assertEquals(List.of(0, 1, 2), a.modes);
	}

	@Test
	public void unbindingClearsTheBindingAndOpensSearch() {
		connected();
		pass(3000); // the week's data and the version check are answered (they share the result channel)
		main.findViewById(R.id.btn_setting).performClick();
		pass(200);
		main.findViewById(R.id.my_one).performClick();
		main.findViewById(R.id.unbind).performClick();
		SearchDeviceActivity search = Ui.follow(main, SearchDeviceActivity.class);
		ListView list = search.findViewById(R.id.search_device_list);
		// The adapter holds a header and a footer around the found band, so one band gives a count
		// of 3 with the band at position 1.
		until("the band listed", () -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(1).equals(a.device));
		a.powerOff();
		pass(500);
		// Defaults opposite to the expected values (true, null) make a missing key fail. Unbinding
		// leaves isBind false and empty strings, not removed keys, for the MAC address and product
		// number, both in the prefs and on the server's account record.
		assertFalse(MyApp.prefs.getBoolean("isBind", true));
		assertEquals("", MyApp.prefs.getString("macAddress", null));
		assertEquals("", MyApp.prefs.getString("productNumber", null));
		assertEquals("", TestServer.get().account(ann).get("productNumber"));
	}
}
