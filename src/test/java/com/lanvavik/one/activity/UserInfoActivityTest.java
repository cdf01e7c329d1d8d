/*
 * Tests the profile screen: saving a new profile in register mode, a save the server refuses, and
 * setting the avatar from the camera or the gallery. The other apps are played in the same
 * process. MediaScan answers the media store's scan call, playCamera writes a real PNG to the
 * capture uri, and playCrop decodes its input, cuts a centred square and scales it to the
 * requested size. Assertions read the displayed bitmap, the server account, prefs and MyApp
 * fields. The password and bind-user screens are built afterwards to check where each one gets the
 * avatar. The shared test server is fetched before every test.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.one.TestServer;
import com.lanvavik.one.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;

import server.ServiceAppServer;
import unnamed.PasswordEncryptor;

import static com.lanvavik.one.activity.Screens.scroll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8-J10: the profile screen saves the profile; the avatar comes from the camera or gallery through the crop app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoActivityTest {

	/**
	 * The shared test server, kept so that tests can read saved profiles and uploaded images.
	 */
	private ServiceAppServer server;

	@Before
	public void server() {
		server = TestServer.get();
	}

	@After
	public void newProcess() {
		MyApp.avatarPath = null; // the cropped avatar's path lives only as long as the process
	}

	/** A signed-in email account whose profile is on the server and in prefs. */
	private static void signedIn(String email) {
		// Puts the same profile on the server and in prefs, so the screen opens already filled in
		// and a save that changes nothing but the avatar still passes.
		TestServer.get().addAccount(email, PasswordEncryptor.encrypt("pw-" + email));
		TestServer.post("appUsersUpdate", "accountNumber", email, "nickname", "Hal", "height", "1.70",
				"bodyWeight", "70", "age", "1980.01.02", "sex", "1", "heightType", "1");
		MyApp.prefs.edit().putString("email", email).putString("password", PasswordEncryptor.encrypt("pw-" + email)).putBoolean("isLogin", false)
				.putBoolean("isQQ", false).putString("nickname", "Hal").putString("height", "1.70")
				.putString("bodyWeight", "70.0").putString("age", "1980.01.02").putInt("sex", 1).commit();
		// Set directly because no sign-in flow runs in these tests.
		MyApp.myInfo.accountNumber = email;
	}

	@Test
	public void registerModeSavesTheProfileAndGoesOnToTheStepGoal() {
		// as RegisterActivity leaves it for a new account
		server.addAccount("gus@example.com", PasswordEncryptor.encrypt("gus-pw-1"));
		// Only credentials are stored and no profile fields, so the screen opens empty.
		MyApp.prefs.edit().putString("email", "gus@example.com").putString("password", PasswordEncryptor.encrypt("gus-pw-1")).putBoolean("isQQ", false).commit();
		MyApp.myInfo.accountNumber = "gus@example.com";
		// The isRegister extra puts the screen in register mode, where the next button leads on to
		// the step goal.
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent().putExtra("isRegister", true)).setup().get();

		info.findViewById(R.id.info_next_txt).performClick(); // no nickname yet
		assertEquals(info.getString(R.string.nickname_error), ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.nickname_input_edit)).setText("Gus");
		info.findViewById(R.id.sex_rlly).performClick();
		info.findViewById(R.id.female_select_rlly).performClick();
		info.findViewById(R.id.height_rlly).performClick();
		// The pickers take centimetres and kilograms; 168 cm is saved as "1.68" m, and 60 kg as
		// "60".
		scroll(info, R.id.height_select_picker, 168);
		info.findViewById(R.id.weight_rlly).performClick();
		scroll(info, R.id.weight_select_picker, 60);
		info.findViewById(R.id.birthday_rlly).performClick();
		// 1992 is a leap year, so 29 February is a valid pick. The screen shows the date with
		// dashes, and the server stores it with dots.
		scroll(info, R.id.birthday_year_select_picker, 1992);
		scroll(info, R.id.birthday_month_select_picker, 2);
		scroll(info, R.id.birthday_day_select_picker, 29);
		assertEquals("1992-02-29", ((TextView) info.findViewById(R.id.birthday_txt)).getText().toString());
		info.findViewById(R.id.info_next_txt).performClick();

		// The step goal screen receives isRegister too, so it can carry on the registration.
		assertTrue(Ui.next(info, MyGoalOneActivity.class).getBooleanExtra("isRegister", false));
		Map<String, String> saved = server.account("gus@example.com");
		assertEquals("Gus", saved.get("nickname"));
		assertEquals("1.68", saved.get("height"));
		assertEquals("60", saved.get("bodyWeight"));
		assertEquals("1992.02.29", saved.get("age"));
		// Picking female saves sex as "2".
		assertEquals("2", saved.get("sex"));
		assertEquals("1.68", MyApp.prefs.getString("height", ""));
		assertFalse(MyApp.prefs.getBoolean("isLogin", true)); // the launcher signs this account in next time
	}

	@Test
	public void aRefusedSaveIsTold() {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent().putExtra("isRegister", true)).setup().get();
		// Feeds onResult a reply with status 2 and no image URL. The screen treats it as refused,
		// shows modifyfail and does not finish.
		info.onResult(100, "{\"imageUrl\":\"\",\"status\":2}");
		assertEquals(info.getString(R.string.modifyfail), ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
	}

	/** The media store (a host part): scanning the camera's output file answers with its uri. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The camera app: writes a small real photo where it was asked to. */
	private static void playCamera(UserInfoActivity info) throws IOException {
		// The provider is registered before the click so that the scan after capture finds it.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		info.findViewById(R.id.info_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_photo).performClick();
		Intent capture = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The screen chooses where the photo goes; the test writes its PNG to that exact path.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(out.getPath()), Color.RED);
		// The result data is null, so the photo exists only in the file at EXTRA_OUTPUT.
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
	}

	private static void writePhoto(File file, int color) throws IOException {
		// A 320x240 bitmap of one colour saved as PNG, so every pixel keeps its exact colour after
		// decoding.
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		try (FileOutputStream os = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}

	/** The crop app: reads the picture it was given and returns it cut square at the asked size. */
	private static void playCrop(Activity activity) {
		// It must receive the crop action with the picture's uri as data.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap in = BitmapFactory.decodeFile(crop.getData().getPath());
		// Cuts the largest centred square: a 320x240 input gives a side of 240 and an x offset of
		// 40. The square is then scaled to the outputX and outputY the screen asked for and
		// returned as a bitmap in "data".
		int side = Math.min(in.getWidth(), in.getHeight());
		Bitmap square = Bitmap.createBitmap(in, (in.getWidth() - side) / 2, (in.getHeight() - side) / 2, side, side);
		Bitmap out = Bitmap.createScaledBitmap(square, crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", out));
	}

	private static Bitmap shown(Activity activity, int view) {
		// Casts to BitmapDrawable, so a view showing any other drawable fails here with a
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(view)).getDrawable()).getBitmap();
	}

	/**
	 * A round avatar is 200 px wide, with a transparent corner and an opaque centre.
	 */
	private static void assertRound(Bitmap avatar) {
		assertEquals(200, avatar.getWidth());
		assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
		assertEquals(255, Color.alpha(avatar.getPixel(100, 100)));
	}

	@Test
	public void cameraAvatarIsCroppedRoundUploadedAndLoadedFromItsUrl() throws IOException {
		signedIn("hal@example.com");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		playCamera(info);
		playCrop(info);
		assertRound(shown(info, R.id.info_photo));

		info.findViewById(R.id.info_next_txt).performClick();
		// Waiting for finish rather than a new screen, because outside register mode the save just
		// closes the screen.
		Ui.until(info::isFinishing); // saved; the height did not change
		String url = server.account("hal@example.com").get("imageUrl");
		assertEquals(url, MyApp.myInfo.imageUrl);
		assertEquals(url, MyApp.prefs.getString("imageUrl", ""));
		// The server's image bytes must equal the file saved at avatarPath.
		assertArrayEquals(Files.readAllBytes(new File(MyApp.avatarPath).toPath()), server.image(url));

		// the next start has no local avatar: the password screen loads it from imageUrl
		MyApp.avatarPath = null;
		ChangePassWordActivity password = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
		Ui.until(() -> ((ImageView) password.findViewById(R.id.password_photo)).getDrawable() != null);
		// The downloaded avatar is 200 px wide, like the crop that was uploaded.
		assertEquals(200, shown(password, R.id.password_photo).getWidth());
	}

	/** The avatar's download breaks off partway: the part is not kept, and the next screen loads it whole. */
	@Test
	public void anAvatarCutOffPartwayIsLoadedWholeNextTime() throws IOException {
		// The source PNG of the avatar; its bytes are what the local server sends back.
		File whole = new File(MyApp.cacheDir, "whole.png");
		writePhoto(whole, Color.GREEN);
		byte[] png = Files.readAllBytes(whole.toPath());
		// Port 0 picks a free port. Closing this socket at the end of the block makes accept
		// throw, which ends the server thread.
		try (ServerSocket host = new ServerSocket(0)) {
			new Thread(() -> {
				// The first connection sends only half of a chunk whose header announced the full
				// length and then closes, so the client sees a truncated body. Every later
				// connection sends the whole chunk and the closing zero chunk. The request itself
				// is read once and ignored.
				for (int cut = png.length / 2; ; cut = png.length) { // the first reply breaks off
					try (Socket s = host.accept()) {
						s.getInputStream().read(new byte[4096]);
						OutputStream os = s.getOutputStream();
						os.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(png.length) + "\r\n").getBytes());
						os.write(png, 0, cut);
						os.write((cut == png.length ? "\r\n0\r\n\r\n" : "").getBytes());
					} catch (IOException e) {
						return;
					}
				}
			}).start();
			MyApp.myInfo.imageUrl = "http://127.0.0.1:" + host.getLocalPort() + "/img/cut.png";
			ChangePassWordActivity first = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
			// The first screen reports connfail once the download breaks off.
			Ui.until(() -> first.getString(R.string.connfail).equals(ShadowToast.getTextOfLatestToast()));
			ChangePassWordActivity next = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
			Ui.until(() -> ((ImageView) next.findViewById(R.id.password_photo)).getDrawable() != null);
			// The bottom-right pixel lies in the last row, which only the second, full reply
			// carries.
			assertEquals(Color.GREEN, shown(next, R.id.password_photo).getPixel(319, 239));
		}
	}

	@Test
	public void galleryAvatarIsCroppedRoundAndShownFromItsSavedPath() throws IOException {
		signedIn("ida@example.com");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.info_photo).performClick();
		// The gallery pick returns a file uri for a PNG written into the cache, which then goes
		// through the same crop as the camera photo.
		ShadowDialog.getLatestDialog().findViewById(R.id.uploadLocalPhoto).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(info.getCacheDir(), "picked.png");
		writePhoto(picked, Color.BLUE);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		playCrop(info);
		assertRound(shown(info, R.id.info_photo));

		BindUserActivity bind = Robolectric.buildActivity(BindUserActivity.class).setup().get();
		int middle = shown(bind, R.id.binduser_photo).getPixel(100, 100); // the saved JPEG of the crop
		// JPEG is lossy, so the check uses thresholds instead of an exact blue.
		assertTrue(Color.blue(middle) > 240 && Color.red(middle) < 16);
	}
}
