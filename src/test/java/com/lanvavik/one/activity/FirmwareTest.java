/*
 * Covers the band firmware paths from the main screen and the settings tab, against a simulated
 * band A and a test server that holds a firmware package. The paths are the version check on
 * linking, and the offered upgrade that sends a resource file and then an image as numbered
 * packets. Repair from the app's assets handles an invalid reported version, and the
 * Bluetooth-chip OAD update restarts the band in boot mode. Tests wait with until for dialogs,
 * matched by message, and for toasts, matched anywhere in the toast history. The OAD image is
 * written to a fixed path and removed after each test.
 */
package com.lanvavik.one.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavik.one.BandTests;
import com.lanvavik.one.TestServer;
import com.lanvavik.one.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PacketBuilder;
import wristband.Band;

import static com.lanvavik.one.BandTests.pass;
import static com.lanvavik.one.BandTests.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12-J14 and About (the app's and the band's lines): the version check, the upgrade and repair over fff0, the Bluetooth-chip (OAD) update. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
	private static final String MAC = "C4:BE:84:00:09:0A";
	/** Where the OAD screen reads the image: the literal path, on this host's file system under Robolectric. */
	private static final File OAD_IMAGE = new File("/sdcard/one/blue_image.bin");
	private Band a;
	private String id;
	private MainActivity main;

	/** Signed in with band A bound (firmware 1.2.3.4, as the server's package), the app started again. */
	@Before
	public void setUp() {
		BandTests.start();
		// The package's version matches band A's firmware, so no upgrade is offered by default;
		// tests that want an offer set a higher version.
		TestServer.get().setPackage("1020304", bytes(23, 2), bytes(22, 1));
		String ann = BandTests.signIn("ann", "1.80");
		a = BandTests.boundBand(ann, MAC);
		id = MyApp.prefs.getString("productNumber", "");
		BandTests.restartApp();
	}

	@After
	public void removeOadImage() {
		// File.delete removes a directory only when it is empty, so the parents go only if nothing
		// else is left in them.
		OAD_IMAGE.delete();
		OAD_IMAGE.getParentFile().delete();
		OAD_IMAGE.getParentFile().getParentFile().delete();
	}

	/** The main screen opens; the band links, is told the time and asked its version. */
	private void mainScreen() {
		main = BandTests.openMain();
		// The link has settled once the time was sent once and the main screen's timer has
		// stopped.
		until("the version asked", () -> a.times.size() == 1 && MainActivity.getTimer(main) == null);
	}

	private void settingsRow(int row) {
		main.findViewById(R.id.btn_setting).performClick();
		// Lets the tab switch settle before the update section is opened.
		pass(200);
		main.findViewById(R.id.setting_update).performClick();
		main.findViewById(row).performClick();
	}

	/** The dialog up with this message, or null. */
	private AlertDialog shown(int message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Scans every dialog shown so far, since the one wanted need not be the latest.
			if (d.isShowing() && d instanceof AlertDialog
					&& main.getString(message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private AlertDialog dialog(int message) {
		// Looked up again after the wait, because the condition keeps no reference to the dialog.
		until("the dialog " + main.getString(message), () -> shown(message) != null);
		return shown(message);
	}

	private void told(String text) {
		// showedToast searches every toast so far, so a message already replaced by a later toast
		// still counts.
		until("told " + text, () -> ShadowToast.showedToast(text));
	}

	private static byte[] bytes(int length, int seed) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			// A repeatable pattern, the seed plus 37 per byte wrapped to a byte, so files that
			// were sent and received can be compared.
			b[i] = (byte) (seed + 37 * i);
		}
		return b;
	}

	private static byte[] asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void newerPackageIsOfferedAndAnEqualOneToldUpToDate() {
		TestServer.get().setPackage("1020305", bytes(23, 2), bytes(22, 1));
		mainScreen();
		assertEquals(main.getString(R.string.upgrade_firmware), shadowOf(dialog(R.string.check_up)).getTitle().toString());
		// The offered version is kept in the prefs as the package's digits read as hexadecimal.
		assertEquals(0x1020305, MyApp.prefs.getInt("imageVersion", 0));

		TestServer.get().setPackage("1020304", bytes(23, 2), bytes(22, 1));
		settingsRow(R.id.upgrade_firmware);
		told(main.getString(R.string.earlynew));
		// An equal version clears the stored one to 0.
		assertEquals(0, MyApp.prefs.getInt("imageVersion", -1));
	}

	@Test
	public void acceptedOfferSendsTheResourceThenTheImageToTheBand() throws Exception {
		byte[] res = bytes(22, 1), image = bytes(23, 2); // 2 packets of 11 bytes; 2 of 11 and 1 of 1
		TestServer.get().setPackage("1020305", image, res);
		mainScreen();
		// Cleared so that the upgrade must create its own progress dialog.
		MyApp.globalProgressDialog = null; // a new process
		dialog(R.string.check_up).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<Integer> progress = new ArrayList<>();
		until("the upgrade ends", () -> {
			int now = MyApp.globalProgressDialog == null ? 0 : MyApp.globalProgressDialog.getProgress();
			// Records each change of progress and skips repeats, so the list shows every step
			// once, in order: five packets give 0 to 5.
			if (progress.isEmpty() || progress.get(progress.size() - 1) != now) {
				progress.add(now);
			}
			return ShadowToast.showedToast(main.getString(R.string.upgrade_success));
		});
		assertEquals(List.of(0, 1, 2, 3, 4, 5), progress);
		assertArrayEquals(res, Files.readAllBytes(new File(main.getCacheDir(), "res.bin").toPath()));
		assertArrayEquals(image, Files.readAllBytes(new File(main.getCacheDir(), "image.bin").toPath()));
		assertArrayEquals(res, a.resource.toByteArray());
		assertArrayEquals(image, a.image.toByteArray());
		assertEquals(5, MyApp.globalProgressDialog.getMax());
		assertFalse(MyApp.globalProgressDialog.isShowing());
		assertFalse(MyApp.syncEnabled);
		// The band rejected no frame during either transfer.
		assertEquals(0, a.badFrames);
		// the band now runs the package's version: the next resume offers nothing
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		pass(8000);
		assertNull(shown(R.string.check_up));
	}

	@Test
	public void upgradeFileGoneBeforeTheConfirmIsToldAndFreesTheScreen() {
		TestServer.get().setPackage("1020305", bytes(23, 2), bytes(22, 1));
		mainScreen();
		dialog(R.string.check_up).cancel();
		settingsRow(R.id.upgrade_firmware);
		AlertDialog ask = dialog(R.string.update_info);
		// Removing the cached resource after the offer was fetched makes the confirm fail to load
		// it.
		assertTrue(new File(main.getCacheDir(), "res.bin").delete()); // the cache cleared meanwhile
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		told(main.getString(R.string.file_loading_error));
		// No progress dialog was ever created.
		assertNull(MyApp.globalProgressDialog);
		assertFalse(MyApp.syncEnabled);
	}

	@Test
	public void invalidVersionIsRepairedFromTheAssets() throws Exception {
		a.version = 0x0102C904; // a byte above 200
		mainScreen();
		assertEquals(main.getString(R.string.repair), shadowOf(dialog(R.string.version_error)).getTitle().toString());
		dialog(R.string.version_error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		told(main.getString(R.string.upgrade_success));
		// The repair sends the files bundled in the app's assets, not the server's package.
		assertArrayEquals(asset("res.bin"), a.resource.toByteArray());
		assertArrayEquals(asset("image.bin"), a.image.toByteArray());
	}

	@Test
	public void versionCheckWithoutNetworkIsTold() {
		mainScreen();
		// A null active network makes the app see no connection.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		settingsRow(R.id.upgrade_firmware);
		told(main.getString(R.string.pleaseCheckNetwork));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A TI OAD image of 1 KiB: version 3 (odd: image B) @4, 256 words @6, uid "EEEE" @8. */
	private byte[] oadImage() throws Exception {
		// Past the first four bytes: version 3, then 0x0100 = 256 at offset 6, then the uid at
		// offset 8; 256 words of 4 bytes match the 1 KiB length.
		byte[] image = bytes(1024, 5);
		byte[] header = {3, 0, 0, 1, 'E', 'E', 'E', 'E'};
		System.arraycopy(header, 0, image, 4, header.length);
		OAD_IMAGE.getParentFile().mkdirs();
		Files.write(OAD_IMAGE.toPath(), image);
		return image;
	}

	/** The settings tab's "upgrade bluetooth" row: the band restarts in boot mode, the app links again and opens the OAD screen. */
	private ActivityController<BlueFwUpdateActivity> oadScreen() {
		settingsRow(R.id.upgrade_bluetooth);
		Intent[] next = new Intent[1];
		// The intent goes into an array slot because the lambda cannot assign a local.
		until("the OAD screen", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		// Resolving through the package manager proves the intent targets the OAD screen.
		assertEquals(BlueFwUpdateActivity.class.getName(), main.getPackageManager().resolveActivity(next[0], 0).activityInfo.name);
		// By now the band has restarted in boot mode and the app has linked to it again.
		assertEquals("LANVAVIK One Boot", a.device.getName());
		return Robolectric.buildActivity(BlueFwUpdateActivity.class, next[0]).setup();
	}

	@Test
	public void bluetoothUpdateWritesTheImageInBootMode() throws Exception {
		byte[] image = oadImage();
		mainScreen();
		BlueFwUpdateActivity screen = oadScreen().get();
		told("Update complete!");
		assertArrayEquals(image, a.oadImage);
		// The first two writes are single control bytes; the third is the image header followed by
		// four more bytes.
		assertArrayEquals(new byte[]{0}, a.oadWrites.get(0));
		assertArrayEquals(new byte[]{1}, a.oadWrites.get(1));
		assertArrayEquals(new byte[]{3, 0, 0, 1, 'E', 'E', 'E', 'E', 12, 0, 15, 0}, a.oadWrites.get(2));
		// Three setup writes plus 64 block writes, which is 1024 / 16 bytes per block.
		assertEquals(3 + 64, a.oadWrites.size());
		assertTrue(((TextView) screen.findViewById(R.id.update_progress_txt)).getText().toString()
				.matches("Time: \\d+ / 1 sec {4}Bytes: 1024 \\(\\d+/sec\\)"));
		// the band restarts from the new image; the app links to it again, with no second OAD screen
		until("linked in normal mode", () -> a.linked() && a.times.size() >= 2);
		// The normal device name shows the band is back out of boot mode.
		assertEquals("LANVAVIK One", a.device.getName());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void leavingTheBluetoothUpdateEarlyCancelsIt() throws Exception {
		oadImage();
		mainScreen();
		ActivityController<BlueFwUpdateActivity> screen = oadScreen();
		// More than 3 + 8 writes means at least nine blocks have gone.
		until("some blocks written", () -> a.oadWrites.size() > 3 + 8);
		// The info line is read from the header that oadImage wrote, with odd version 3 shown as
		// image B.
		assertEquals("Type: B Ver.: 1 Size: 1024", ((TextView) screen.get().findViewById(R.id.update_info)).getText().toString());
		// Destroying the screen mid-transfer must stop it.
		screen.pause().stop().destroy();
		told("Update cancelled!");
		int written = a.oadWrites.size();
		pass(300);
		// No write arrives in the 300 ms after cancelling, and the image was never finished.
		assertEquals(written, a.oadWrites.size());
		assertTrue(written < 3 + 64);
		// The band stays in boot mode after a cancelled update.
		assertEquals("LANVAVIK One Boot", a.device.getName());
	}

	@Test
	public void bandSilentAfterTheSwitchIsAFailure() {
		mainScreen();
		settingsRow(R.id.upgrade_bluetooth);
		a.powerOff(); // gone while restarting in boot mode
		long asked = System.currentTimeMillis();
		told(main.getString(R.string.upgrade_fail));
		// The failure must not come before the wait for the band runs out, at least 19 s after the
		// switch.
		assertTrue(System.currentTimeMillis() - asked >= 19000);
		assertFalse(MyApp.syncEnabled);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aboutShowsTheAppVersionAndTheBandsFirmwareVersionAndId() {
		mainScreen();
		main.findViewById(R.id.btn_setting).performClick();
		pass(200);
		main.findViewById(R.id.setting_about).performClick();
		AboutActivity about = Ui.follow(main, AboutActivity.class);
		ListView list = about.findViewById(R.id.device_info_list);
		String[] rows = new String[3];
		// The band's id row fills in asynchronously, so the rows are rebuilt until the third ends
		// with the product number.
		until("the band's lines", () -> {
			for (int i = 0; i <= 2; i++) {
				android.view.View row = list.getAdapter().getView(i, null, list);
				rows[i] = ((TextView) row.findViewById(R.id.name_txt)).getText() + ": " + ((TextView) row.findViewById(R.id.info_txt)).getText();
			}
			return rows[2].endsWith(id);
		});
		assertEquals(about.getString(R.string.soft_version) + ": Version 1.0", rows[0]);
		assertEquals(about.getString(R.string.fire_version) + ": Version 2.3.4", rows[1]);
		assertEquals(about.getString(R.string.device_id) + ": " + id, rows[2]);
	}

	@Test
	public void filePacketsCarryTheirTotalAndIndex() {
		// (total << 12) + index, 3 bytes high first, after type and sequence; then the file's bytes
		byte[] first = PacketBuilder.buildFilePacket(3, 1, bytes(11, 9), 19);
		// The sequence number sits at index 2.
		assertEquals(19, first[2]);
		// (3 << 12) + 1 = 0x3001, written high byte first as 00 30 01.
		assertArrayEquals(new byte[]{0, 0x30, 1}, Arrays.copyOfRange(first, 4, 7));
		// The 11 data bytes follow at offset 7.
		assertArrayEquals(bytes(11, 9), Arrays.copyOfRange(first, 7, 18));
		byte[] last = PacketBuilder.buildFilePacket(300, 300, new byte[]{42}, 5);
		// One data byte gives a 10-byte packet.
		assertEquals(10, last.length);
		assertEquals(5, last[2]);
		// (300 << 12) + 300 = 0x12C000 + 0x12C = 0x12C12C, written as 12 C1 2C, then the data
		// byte.
		assertArrayEquals(new byte[]{0x12, (byte) 0xC1, 0x2C, 42}, Arrays.copyOfRange(last, 4, 8));
	}
}
