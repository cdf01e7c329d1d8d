/*
 * Drives the band search screen against two simulated bands with the same advertised name, each
 * given a fresh product id. The tests cover listing while scanning and stopping the scan on pause,
 * a screen opened before the BLE service is bound, and binding a picked band, checked through the
 * prefs, the server and the commands the band received. They also cover a band bound to another
 * account, a lost network, a band that never answers, a band in boot mode, declining, and logging
 * out. The screen is reset in setUp for every test. A scan counts as running while the shadow
 * adapter holds any LE scan callback.
 */
package com.lanvavik.one.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavik.one.BandTests;
import com.lanvavik.one.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import wristband.Band;

import static com.lanvavik.one.BandTests.pass;
import static com.lanvavik.one.TestServer.post;
import static com.lanvavik.one.BandTests.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen: finding bands, connecting, binding, declining, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceActivityTest {
	/**
	 * Two bands with different addresses and ids let the tests check that only the picked one was
	 * contacted.
	 */
	private Band a;
	private Band b;
	private ActivityController<SearchDeviceActivity> screen;
	private ListView list;
	private String ann;
	private String idA;
	private String idB;

	@Before
	public void setUp() {
		BandTests.start();
		ann = BandTests.signIn("ann", "1.75");
		idA = BandTests.newBandId();
		idB = BandTests.newBandId();
		a = new Band("LANVAVIK One", "C4:BE:84:00:00:0A", idA);
		b = new Band("LANVAVIK One", "C4:BE:84:00:00:0B", idB);
		// setup runs the screen through create, start and resume, so scanning is already under way
		// when each test begins.
		screen = Robolectric.buildActivity(SearchDeviceActivity.class).setup();
		list = screen.get().findViewById(R.id.search_device_list);
	}

	/**
	 * With both bands found, the adapter holds 4 items and this returns 2.
	 */
	private int listed() {
		return list.getAdapter().getCount() - 2; // the pull header and the footer
	}

	private boolean scanning() {
		return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
	}

	private void pick(Band band) {
		until("both bands listed", () -> listed() == 2);
		// The bands sit at adapter positions 1 and 2, after the header, and are matched by their
		// BluetoothDevice; if neither matches, nothing is clicked.
		for (int i = 1; i <= 2; i++) {
			if (list.getAdapter().getItem(i).equals(band.device)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
	}

	/** The dialog in front once the spinners are gone. */
	private AlertDialog dialogShown() {
		// ProgressDialog is itself an AlertDialog, so it is excluded, and earlier dialogs stay the
		// latest after they close, so isShowing must also hold.
		until("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void answer(int button) {
		dialogShown().getButton(button).performClick();
	}

	@Test
	public void bandsAreListedWhileScanningAndLeavingStopsTheScan() {
		until("both bands listed", () -> listed() == 2);
		assertEquals("LANVAVIK One", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_device)).getText().toString());
		screen.pause();
		assertFalse(scanning());
		screen.resume();
		assertTrue(scanning());
		until("both bands listed again", () -> listed() == 2);
	}

	/** Back in front in a new process, the screen opens before the BLE service is bound. */
	@Test
	public void screenOpenedBeforeTheServiceIsBoundScansOnceShownAgain() {
		((MyApp) RuntimeEnvironment.getApplication()).onCreate();
		screen = Robolectric.buildActivity(SearchDeviceActivity.class).setup();
		list = screen.get().findViewById(R.id.search_device_list);
		pass(200);
		screen.pause().resume();
		until("both bands listed", () -> listed() == 2);
	}

	@Test
	public void pickedBandIsBoundAndTheMainScreenOpens() {
		pick(a);
		// Picking shows the connecting spinner and stops the scan before the bind question is
		// asked.
		assertEquals(screen.get().getString(R.string.conn_loading),
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(scanning());
		assertEquals(screen.get().getString(R.string.req_bind), shadowOf(dialogShown()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		until("the main screen", () -> shadowOf(screen.get()).peekNextStartedActivity() != null);
		// The extra time lets the commands the app sends after binding reach the band before they
		// are checked.
		pass(500);

		assertEquals(MainActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
		// The queue then holds no second started activity.
		assertNull(shadowOf(screen.get()).getNextStartedActivity());
		assertTrue(screen.get().isFinishing());
		assertEquals(idA, MyApp.prefs.getString("productNumber", ""));
		assertEquals("C4:BE:84:00:00:0A", MyApp.prefs.getString("macAddress", ""));
		assertTrue(MyApp.prefs.getBoolean("isBind", false));
		assertEquals(idA, TestServer.get().account(ann).get("productNumber"));
		// The commands are compared exactly as band A recorded them, and band B received none.
		assertEquals(List.of(4, 6), a.alerts);
		assertEquals(List.of(8), a.clearScreens);
		assertArrayEquals(new int[]{3, 1, 2, 2, 1, 1, 2, 2, 2, 2}, a.vibrations.get(0));
		assertArrayEquals(new int[]{52, 52, 70, 96, 136, 136, 136}, a.heights.get(0));
		assertTrue(b.alerts.isEmpty());
	}

	@Test
	public void bandBoundToAnotherAccountIsToldAndLetGo() throws Exception {
		TestServer.get().addAccount("bob@example.com", "digest");
		post("braceletProductListBind", "accountNumber", "bob@example.com", "productNumber", idB,
				"macAddress", "C4:BE:84:00:00:0B");
		pick(b);
		answer(DialogInterface.BUTTON_POSITIVE);
		until("told", () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("bob@example.com"));
		// The toast names the account that holds the band. The link is dropped and nothing is
		// bound locally, while the server keeps the other account's binding.
		assertEquals("This band is already bound to bob@example.com.", ShadowToast.getTextOfLatestToast());
		until("link dropped", () -> !b.linked());
		assertFalse(MyApp.prefs.getBoolean("isBind", false));
		assertEquals(idB, TestServer.get().account("bob@example.com").get("productNumber"));

		// The search button restarts the scan after the failed bind.
		screen.get().findViewById(R.id.search_image).performClick();
		assertTrue(scanning());
		until("both bands listed again", () -> listed() == 2);
	}

	@Test
	public void bindWithoutNetworkIsTold() {
		pick(a);
		// The network is taken away after the pick and before the confirmation, so the failure
		// happens at the bind request. The band then has only the first alert value recorded.
		shadowOf(screen.get().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		answer(DialogInterface.BUTTON_POSITIVE);
		until("told", () -> screen.get().getString(R.string.pleaseCheckNetwork).equals(ShadowToast.getTextOfLatestToast()));
		until("the band released", () -> !a.linked() && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of(4), a.alerts);
		assertFalse(MyApp.prefs.getBoolean("isBind", false));
		assertEquals("", TestServer.get().account(ann).get("productNumber"));
	}

	@Test
	public void bandThatDoesNotAnswerTimesOutAfter20Seconds() {
		until("both bands listed", () -> listed() == 2);
		a.powerOff();
		long picked = System.currentTimeMillis();
		pick(a);
		until("told", () -> screen.get().getString(R.string.device_connfail).equals(ShadowToast.getTextOfLatestToast()));
		// At least 20000 ms must pass between the pick and the failure toast.
		assertTrue(System.currentTimeMillis() - picked >= 20000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		a.powerOn();
		// After the timeout the app does not link to the band on its own once it powers back on.
		pass(1000);
		assertFalse(a.linked());
	}

	@Test
	public void bandLeftInBootModeIsOfferedTheRepair() {
		a.switchToBoot();
		// The wait also requires the listed device at position 1 to have a name.
		until("the boot band listed", () -> listed() == 2 && ((android.bluetooth.BluetoothDevice) list.getAdapter().getItem(1)).getName() != null);
		pick(a);
		until("the repair offer", () -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(screen.get().getString(R.string.blue_error), ((TextView) offer.findViewById(R.id.mydiatv)).getText().toString());
		offer.findViewById(R.id.req_sure).performClick();
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		// Confirming the repair offer starts an activity for the firmware update action.
		assertEquals("one.intent.action.BLUE_FW_UPDATE", next.getAction());
	}

	@Test
	public void declinedBandIsLetGoAndPullingDownScansAgain() {
		pick(a);
		answer(DialogInterface.BUTTON_NEGATIVE);
		until("link dropped", () -> !a.linked());
		assertFalse(scanning());
		pass(1000);
		assertFalse(a.linked());

		long now = SystemClock.uptimeMillis();
		// A drag from y 100 to y 900 and a release on the list make a pull-down, which starts a
		// new scan.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 900, 0));
		until("scanning again", this::scanning);
		until("both bands listed again", () -> listed() == 2);
	}

	@Test
	public void bandBoundAfterDecliningAnotherComesBackAfterALostLink() {
		pick(a);
		answer(DialogInterface.BUTTON_NEGATIVE);
		until("link dropped", () -> !a.linked());
		pick(b);
		answer(DialogInterface.BUTTON_POSITIVE);
		until("the main screen", () -> shadowOf(screen.get()).peekNextStartedActivity() != null);
		// The main screen is built from the intent the search screen started, so it opens with the
		// same extras.
		Robolectric.buildActivity(MainActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup();
		until("the time told", () -> b.times.size() == 1);
		b.powerOff();
		until("link lost", () -> !MyApp.deviceBound);
		b.powerOn();
		until("linked again", () -> b.linked() && MyApp.deviceBound);
	}

	@Test
	public void loggingOutLandsOnLogin() {
		screen.get().findViewById(R.id.search_quit_image).performClick();
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// After logging out, isLogin reads true and the email is kept, but the height is removed
		// and the scan is stopped.
		assertTrue(MyApp.prefs.getBoolean("isLogin", false));
		assertEquals(ann, MyApp.prefs.getString("email", ""));
		assertFalse(MyApp.prefs.contains("height"));
		assertFalse(scanning());
	}
}
