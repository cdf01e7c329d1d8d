/*
 * Robolectric tests of where the splash screen sends the user. Each test seeds the shared
 * preferences and the in-process test server, then builds WelcomeActivity through launch, which
 * runs 1.6 seconds of the main looper's delayed work. The test then checks which activity was
 * started next and what was left in MyApp's static fields. saveEmailAccount stores the password
 * already passed through PasswordEncryptor, the same form addAccount registers on the server, so a
 * matching pair signs in and a mismatched pair is refused.
 */
package com.lanvavik.one.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lanvavik.one.BandTests;
import com.lanvavik.one.TestServer;
import com.lanvavik.one.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.PasswordEncryptor;
import wristband.Band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J2: the launcher's splash routes a first launch, a saved email account and an offline start. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void server() {
		// Reaches the shared test server before each test, so it is there before any activity
		// sends a request.
		TestServer.get();
	}

	private static WelcomeActivity launch(Intent intent) {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		// Advances the paused main looper by 1600 ms of scheduled time, so posts the activity
		// delayed run before the caller checks where it went; setup alone runs only what is due
		// now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return welcome;
	}

	private static void saveEmailAccount(String email, String password) {
		// commit writes synchronously, so the account is in the prefs before launch reads them;
		// the password is stored encrypted, as the app would have saved it.
		MyApp.prefs.edit().putString("email", email).putString("password", PasswordEncryptor.encrypt(password))
				.putBoolean("isLogin", false).putBoolean("isQQ", false).commit();
	}

	@Test
	public void firstLaunchLandsOnLogin() {
		// The manifest's application class was built, so MyApp.onCreate has run and its static
		// stores exist before any screen uses them.
		assertEquals(MyApp.class, RuntimeEnvironment.getApplication().getClass());
		assertNotNull(MyApp.dayDataStore);
		// Empty prefs and a null intent, for which Robolectric builds a default one, must end on
		// LoginActivity.
		Ui.next(launch(null), LoginActivity.class);
	}

	@Test
	public void savedEmailAccountSignsInByItselfAndGoesOn() {
		// Registered with the encrypted password, the same value saveEmailAccount stores, so the
		// automatic sign-in matches.
		TestServer.get().addAccount("ann@example.com", PasswordEncryptor.encrypt("ann-pw-1"));
		saveEmailAccount("ann@example.com", "ann-pw-1");
		// WelcomeLoginThread signs in; the new account has no profile yet, so navigateToNextPage opens it
		assertTrue(Ui.next(launch(null), UserInfoActivity.class).getBooleanExtra("isRegister", false));
		assertEquals("ann@example.com", MyApp.myInfo.accountNumber);
		// A 0 here would show the start never wrote phoneShakeTimes; the sign-in leaves 3.
		assertEquals(3, MyApp.prefs.getInt("phoneShakeTimes", 0));
	}

	/** A band bound to the account on another phone since this app was created: the start links it. */
	@Test
	public void startWithABandBoundElsewhereLinksIt() {
		BandTests.start();
		TestServer.get().addAccount("eve@example.com", PasswordEncryptor.encrypt("eve-pw-1"));
		// The profile is filled in on the server, so unlike the new account above there is nothing
		// to complete and the start goes on to MainActivity.
		TestServer.post("appUsersUpdate", "accountNumber", "eve@example.com", "nickname", "Eve", "height", "1.65",
				"bodyWeight", "60", "age", "1992.02.02", "sex", "0", "heightType", "1");
		String id = BandTests.newBandId();
		// The binding is posted straight to the server, so only the server knows of it; the prefs
		// never name this band.
		TestServer.post("braceletProductListBind", "accountNumber", "eve@example.com", "productNumber", id, "macAddress", "C4:BE:84:00:04:0B");
		// Same MAC and id as the server's binding, so this is the band the app should find and
		// link.
		Band band = new Band("LANVAVIK One", "C4:BE:84:00:04:0B", id);
		saveEmailAccount("eve@example.com", "eve-pw-1");
		MyApp.prefs.edit().putInt("walk", 8000).putString("timeInterval", "22:00-07:00").commit();
		Ui.follow(launch(null), MainActivity.class);
		// Linking comes after MainActivity opens, so the test waits for both the band's side and
		// MyApp.deviceBound.
		BandTests.until("the band linked", () -> band.linked() && MyApp.deviceBound);
	}

	@Test
	public void savedAccountTheServerRefusesLandsOnLogin() {
		TestServer.get().addAccount("gil@example.com", PasswordEncryptor.encrypt("gil-pw-2")); // changed on another phone
		// The prefs still hold the old password, so the server refuses the sign-in and the splash
		// falls back to login.
		saveEmailAccount("gil@example.com", "gil-pw-1");
		WelcomeActivity welcome = launch(null);
		Ui.next(welcome, LoginActivity.class);
	}

	@Test
	public void offlineStartWarnsAndLandsOnLogin() {
		saveEmailAccount("ann@example.com", "ann-pw-1");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the start shows the pleaseCheckNetwork toast instead of signing
		// in, then lands on login.
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = launch(null);
		assertEquals(welcome.getString(R.string.pleaseCheckNetwork), ShadowToast.getTextOfLatestToast());
		Ui.next(welcome, LoginActivity.class);
	}

	/** J3: a partner app starts the launcher with its user's QQ openid while an email account is saved. */
	@Test
	public void partnerOpenIdIsStoredAndPromptsForQq() {
		saveEmailAccount("ann@example.com", "ann-pw-1");
		String openId = "0123456789ABCDEF0123456789ABCDEF";
		WelcomeActivity welcome = launch(new Intent().putExtra("openid", openId));
		// The openid from the launch intent is saved under mHealthOpenId even though the saved
		// account is an email one.
		assertEquals(openId, MyApp.prefs.getString("mHealthOpenId", ""));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(welcome.getString(R.string.login_noQQ_prompt), shadowOf(prompt).getMessage().toString());
		// The prompt offers cancel on its negative button; the positive one is pressed below and
		// leads to LoginActivity.
		assertEquals(welcome.getString(R.string.cancel), prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.next(welcome, LoginActivity.class);
	}
}
