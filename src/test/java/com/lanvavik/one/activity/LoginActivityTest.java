/*
 * Exercises the login screen under Robolectric against the test server: email sign-in with its
 * three kinds of refusal, QQ sign-in and reauthorisation, switching to another QQ account, the
 * forgotten-password request, and failed replies. Each test opens a fresh LoginActivity, types or
 * clicks, then checks the next screen started, the toast shown and what was written to the
 * preferences. Replies arrive in the background, so toasts that depend on the server are awaited
 * with toastIs. A successful login copies the account's profile, vibration settings and mail
 * account into the preferences, and it goes on to the step goal only when no step goal is kept
 * locally.
 */
package com.lanvavik.one.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.lanvavik.one.BandTests;
import com.lanvavik.one.TestServer;
import com.lanvavik.one.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ServiceAppServer;
import unnamed.PasswordEncryptor;
import wristband.Band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4-J6: email login, QQ login through the SDK stand-in, and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * The shared test server, used to create accounts and to inspect what the app sent.
	 */
	private ServiceAppServer server;

	@Before
	public void server() {
		server = TestServer.get();
	}

	/**
	 * Creates, starts and resumes a fresh login screen.
	 */
	private static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.username)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
	}

	/**
	 * Polls until the latest toast shows the given string resource, because server replies are
	 * handled in the background.
	 */
	private static void toastIs(LoginActivity login, int text) {
		Ui.until(() -> login.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emailLoginTellsBadInputFromWrongPasswordThenSignsIn() {
		// The server stores the encrypted form, just as the app sends it at login.
		server.addAccount("bob@example.com", PasswordEncryptor.encrypt("bob-pw-1"));
		TestServer.post("appUsersUpdate", "accountNumber", "bob@example.com", "nickname", "Bob", "height", "1.80",
				"bodyWeight", "75", "age", "1985.06.15", "sex", "1", "heightType", "1");
		TestServer.post("custom", "accountNumber", "bob@example.com", "vibrationNumber_phone", "5", "vibrationNumber_EMS", "1",
				"vibrationNumber_mail", "2", "vibrationNumber_schedule", "2", "vibrationNumber_lowPowe", "1",
				"vibrationNumber_breakOff", "1", "vibrationNumber_weiXin", "2", "vibrationNumber_qq", "2",
				"vibrationNumber_clock", "2", "vibrationNumber_Normal", "2");
		TestServer.post("addMailTableInfo", "accountNumber", "bob@example.com", "mailAccount", "bob@mail.example",
				"mailPassword", "opaque", "imap", "imap.mail.example", "port", "993");
		// another account signed in here before and set its step goal
		MyApp.prefs.edit().putString("email", "ann@example.com").putInt("walk", 8000).commit();
		LoginActivity login = open();
		assertEquals("ann@example.com", ((EditText) login.findViewById(R.id.username)).getText().toString());

		// A malformed address is refused on the spot, which is why this toast is checked without
		// waiting.
		type(login, "bob@example", "bob-pw-1");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.errorinfo), ShadowToast.getTextOfLatestToast());

		// A known account with a wrong password and an unknown account give different toasts.
		type(login, "bob@example.com", "wrong");
		login.findViewById(R.id.btn_login).performClick();
		toastIs(login, R.string.pass_error);

		type(login, "nobody@example.com", "bob-pw-1");
		login.findViewById(R.id.btn_login).performClick();
		toastIs(login, R.string.loginfail);

		type(login, "bob@example.com", "bob-pw-1");
		login.findViewById(R.id.btn_login).performClick();
		// profile done, but the other account's goal was cleared with its prefs: the step goal comes next
		assertTrue(Ui.next(login, MyGoalOneActivity.class).getBooleanExtra("isRegister", false));
		assertEquals("bob@example.com", MyApp.prefs.getString("email", ""));
		// The preference holds the same encrypted form that the server was given.
		assertEquals(PasswordEncryptor.encrypt("bob-pw-1"), MyApp.prefs.getString("password", ""));   // never the plain text
		assertFalse(MyApp.prefs.getBoolean("isLogin", true));
		assertFalse(MyApp.prefs.getBoolean("isQQ", true));
		assertEquals("1.80", MyApp.prefs.getString("height", ""));
		assertEquals("Bob", MyApp.prefs.getString("nickname", ""));
		// The phone vibration count comes from the account's vibrationNumber_phone value on the
		// server.
		assertEquals(5, MyApp.prefs.getInt("phoneShakeTimes", 0));
		assertEquals("imap.mail.example", MyApp.prefs.getString("monitor_email_imap", ""));
		assertEquals(993, MyApp.prefs.getInt("monitor_email_port", 0));
	}

	/** A new phone that kept the goals: the login brings back the account's bound band and links it. */
	@Test
	public void loginWithABoundBandLinksIt() {
		BandTests.start();
		server.addAccount("dan@example.com", PasswordEncryptor.encrypt("dan-pw-1"));
		TestServer.post("appUsersUpdate", "accountNumber", "dan@example.com", "nickname", "Dan", "height", "1.70",
				"bodyWeight", "70", "age", "1990.01.01", "sex", "1", "heightType", "1");
		String id = BandTests.newBandId();
		TestServer.post("braceletProductListBind", "accountNumber", "dan@example.com", "productNumber", id, "macAddress", "C4:BE:84:00:03:0A");
		Band band = new Band("LANVAVIK One", "C4:BE:84:00:03:0A", id);
		// A step goal and a sleep interval kept locally let the login skip the goal screens and go
		// to the main screen.
		MyApp.prefs.edit().putInt("walk", 8000).putString("timeInterval", "22:00-07:00").commit();
		LoginActivity login = open();
		type(login, "dan@example.com", "dan-pw-1");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(Ui.next(login, MainActivity.class).getBooleanExtra("isConn", false));
		// Waits until the band reports a link and the app marks the device bound.
		BandTests.until("the band linked", () -> band.linked() && MyApp.deviceBound);
	}

	@Test
	public void qqLoginSignsInThroughTheSdkAndGoesOn() {
		LoginActivity login = open();
		login.findViewById(R.id.qq_lnly).performClick();
		assertTrue(Ui.next(login, UserInfoActivity.class).getBooleanExtra("isRegister", false));
		String openId = MyApp.prefs.getString("openid", "");
		// The QQ open id is 32 characters long and takes the place of the email in the
		// preferences.
		assertEquals(32, openId.length());
		assertEquals(openId, MyApp.prefs.getString("email", ""));
		assertTrue(MyApp.prefs.getBoolean("isQQ", false));
		assertFalse(MyApp.prefs.getBoolean("isBindUser", true));
		// The access token saved locally must match the one the server recorded for that open id.
		assertEquals(server.account(openId).get("access_token"), MyApp.prefs.getString("access_tokend", ""));
	}

	@Test
	public void savedQqAccountIsReauthorisedOnOpening() {
		String openId = "11112222333344445555666677778888";
		// A saved open id and token make the screen reauthorise as soon as it opens, with no
		// click.
		MyApp.prefs.edit().putString("openid", openId).putString("access_tokend", "saved-token").commit();
		LoginActivity login = open();
		Ui.next(login, UserInfoActivity.class);
		assertEquals("saved-token", server.account(openId).get("access_token"));
		// The progress dialog shown during reauthorisation is dismissed when it ends.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void partnerOpenIdOfAnotherQqAccountOffersToSwitch() {
		String savedOpenId = "99990000999900009999000099990000";
		// A partner open id that differs from the saved QQ open id leads to the prompt checked
		// below.
		MyApp.prefs.edit().putString("openid", savedOpenId).putString("access_tokend", "old-token")
				.putString("mHealthOpenId", "AAAABBBBCCCCDDDDAAAABBBBCCCCDDDD").commit();
		LoginActivity login = open();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.login_different_prompt), shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.next(login, UserInfoActivity.class);
		assertNotEquals(savedOpenId, MyApp.prefs.getString("openid", ""));
		// The default "x" shows that the partner id was written back as an empty string, not
		// removed.
		assertEquals("", MyApp.prefs.getString("mHealthOpenId", "x"));
	}

	@Test
	public void forgottenPasswordIsSentForAKnownEmailOnly() {
		server.addAccount("cy@example.com", PasswordEncryptor.encrypt("cy-pw-1"));
		LoginActivity login = open();
		((EditText) login.findViewById(R.id.username)).setText("cy@example.com");
		// A known address gets the reset confirmation and is recorded by the server.
		login.findViewById(R.id.btn_find_password).performClick();
		toastIs(login, R.string.find_password_content);
		assertTrue(server.passwordResets().contains("cy@example.com"));

		((EditText) login.findViewById(R.id.username)).setText("who@example.com");
		// An unknown address gets the user-error toast instead.
		login.findViewById(R.id.btn_find_password).performClick();
		toastIs(login, R.string.pass_reset_usererror);
	}

	/** Failed replies are told, and no spinner is left up. */
	@Test
	public void failedRepliesAreTold() {
		LoginActivity login = open();
		// Presets an open id with an empty token so that the server refuses the authorisation.
		LoginActivity.setOpenId(login, "11112222333344445555666677778888");
		LoginActivity.setAccessToken(login, ""); // an authorisation the server refuses
		login.startAuthorization();
		// The spinner is captured before waiting, so the test can check that this same dialog is
		// dismissed after the failure.
		Dialog spinner = ShadowDialog.getLatestDialog();
		toastIs(login, R.string.access_authorization_fail);
		assertFalse(spinner.isShowing());
		// onResult is called directly, and each code with its failing status maps to its own toast
		// at once. An empty reply gives the connection-failure toast.
		login.onResult(101, "{\"status\":3}");
		assertEquals(login.getString(R.string.saveQfail), ShadowToast.getTextOfLatestToast());
		login.onResult(10002, "{\"status\":2}");
		assertEquals(login.getString(R.string.pass_reset_fail), ShadowToast.getTextOfLatestToast());
		login.onResult(-1, "");
		assertEquals(login.getString(R.string.connfail), ShadowToast.getTextOfLatestToast());
	}
}
