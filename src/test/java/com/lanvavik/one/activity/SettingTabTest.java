/*
 * Tests two actions on the main screen's settings tab against the in-process test server: logging
 * off, and unlinking a QQ login from its email account. Each test first puts an account, a profile
 * and a band binding on the server, and a step goal in prefs. It then reaches MainActivity by
 * starting WelcomeActivity and following the screens it opens, as a real launch would. The
 * assertions read both the server's account map and the shared prefs once the app has acted.
 */
package com.lanvavik.one.activity;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.lanvavik.one.DayMinutes;
import com.lanvavik.one.TestServer;
import com.lanvavik.one.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.ServiceAppServer;
import unnamed.PasswordEncryptor;
import unnamed.ResultHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 and log off: the settings tab of the main screen, reached by signing in as the app does. */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {

	/**
	 * The shared test server, kept so that tests can read account records after the app has
	 * changed them.
	 */
	private ServiceAppServer server;

	@Before
	public void server() {
		server = TestServer.get();
	}

	/** An email account with a profile and a bound band on the server, goals set on this phone. */
	private static void accountWithBand(String email, String product, String mac) {
		// The password is stored encrypted as "pw-" plus the email; the tests put the same
		// encrypted value into prefs so that the stored sign-in matches it.
		TestServer.get().addAccount(email, PasswordEncryptor.encrypt("pw-" + email));
		TestServer.post("appUsersUpdate", "accountNumber", email, "nickname", "N", "height", "1.75",
				"bodyWeight", "70", "age", "1990.01.01", "sex", "1", "heightType", "1");
		TestServer.post("braceletProductListBind", "accountNumber", email, "productNumber", product, "macAddress", mac);
		// A nonzero walk goal is set here so that the log-off test can see it reset to 0.
		MyApp.prefs.edit().putInt("walk", 10000).putString("timeInterval", "08:00").commit();
	}

	/**
	 * Goes from the launcher, through the via screen unless via is WelcomeActivity itself, to
	 * MainActivity. It waits for the main screen's loading dialog to close before it opens the
	 * settings tab.
	 */
	private static MainActivity settingsTab(Class<? extends android.app.Activity> via) {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the main looper's clock by 1.6 s so that work the welcome screen has delayed by
		// up to that long runs before its next screen is followed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		android.app.Activity at = welcome;
		if (via != WelcomeActivity.class) {
			at = Ui.follow(welcome, via);
		}
		MainActivity main = Ui.follow(at, MainActivity.class);
		Ui.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the last seven days, read from the server
		main.findViewById(R.id.btn_setting).performClick();
		// Runs the work the tab click posted, so the settings views exist before the caller reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void logOffUnbindsTheBandAndLandsOnLogin() {
		accountWithBand("max@example.com", "0123456789abcdef01234567", "AA:BB:CC:DD:EE:01");
		// With stored credentials and isLogin false, settingsTab can go from WelcomeActivity
		// straight on to MainActivity.
		MyApp.prefs.edit().putString("email", "max@example.com").putString("password", PasswordEncryptor.encrypt("pw-max@example.com"))
				.putBoolean("isLogin", false).putBoolean("isQQ", false).commit();
		MainActivity main = settingsTab(WelcomeActivity.class);
		main.findViewById(R.id.my_one).performClick();
		// Fetches today's record from the server directly, outside the app, so that the test can
		// hand it in as a reply later.
		String today = TestServer.post("braceletDataSearch", "accountNumber", "max@example.com",
				"searchDateTime", DayMinutes.day(0), "productNumber", "0123456789abcdef01234567");
		synchronized (server) { // the server answers the log off only after the day below is in
			main.findViewById(R.id.log_off).performClick();
			// the day the today page asked for comes back meanwhile
			ResultHandler reply = MainActivity.getSyncTask(main);
			// This is sent while this thread still holds the server's lock, so the handler
			// receives the day before the log-off can be answered.
			reply.sendMessage(reply.obtainMessage(50, today));
		}
		Ui.next(main, LoginActivity.class);
		// An empty productNumber on the server means the band was unbound. The email stays in
		// prefs, the password is cleared, and the walk goal is back at 0 even though the late day
		// arrived.
		assertEquals("", server.account("max@example.com").get("productNumber"));
		assertEquals("max@example.com", MyApp.prefs.getString("email", ""));
		assertTrue(MyApp.prefs.getBoolean("isLogin", false));
		assertEquals("", MyApp.prefs.getString("password", ""));
		assertEquals(0, MyApp.prefs.getInt("walk", 0));
	}

	@Test
	public void linkedQqAccountIsUnlinkedFromTheSettingsTab() {
		// An arbitrary 32-character openid; the same value later becomes the app's account number.
		String openId = "5555AAAA5555AAAA5555AAAA5555AAAA";
		accountWithBand("nia@example.com", "abcdefabcdefabcdefabcdef", "AA:BB:CC:DD:EE:02");
		// The server first registers the QQ login and then binds it to the email account.
		TestServer.post("loginQQ", "openid", openId, "access_token", "tok");
		TestServer.post("bindUserInfo", "openId", openId, "accountNumber", "nia@example.com",
				"password", PasswordEncryptor.encrypt("pw-nia@example.com"), "productNumber", "");
		MyApp.prefs.edit().putString("openid", openId).putString("access_tokend", "tok").commit();
		MainActivity main = settingsTab(LoginActivity.class); // the launcher hands a QQ user to the login screen
		assertEquals("nia@example.com", MyApp.prefs.getString("email", ""));
		// A QQ user bound to an email account is offered unlinking, and not a password setting.
		assertEquals(View.VISIBLE, main.findViewById(R.id.unBind_user).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.setpass).getVisibility());

		main.findViewById(R.id.unBind_user).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.unBind_user), shadowOf(ask).getMessage().toString());
		// Confirms the unlink dialog; the test then waits until the bind option shows, which marks
		// the end of the unlink.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(() -> main.findViewById(R.id.setBindUser).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.unBind_user).getVisibility());
		assertFalse(MyApp.prefs.getBoolean("isBindUser", true));
		// After unlinking, the openid stands as both the stored email and MyApp's account number.
		assertEquals(openId, MyApp.prefs.getString("email", ""));
		assertEquals(openId, MyApp.myInfo.accountNumber);
		assertFalse(server.account("nia@example.com").containsKey("openid"));
		assertEquals("abcdefabcdefabcdefabcdef", server.account(openId).get("productNumber")); // the band goes with the QQ account
	}
}
