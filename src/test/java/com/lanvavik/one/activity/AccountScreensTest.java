/*
 * Drives the change-password screen and the QQ-to-email binding screen under Robolectric, against
 * the test server from TestServer. Each test first seeds accounts on the server and sets the app's
 * statics (MyApp.prefs, MyApp.myInfo), because the screens read the signed-in user from there. It
 * then types into fields, clicks, and reads each outcome from the latest toast. Fields keep their
 * text between clicks, so later steps retype only what changes. Outcomes that depend on the server
 * are awaited with Ui.until, while refusals decided locally are asserted right after the click.
 */
package com.lanvavik.one.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.lanvavik.one.TestServer;
import com.lanvavik.one.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import server.ServiceAppServer;
import unnamed.PasswordEncryptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11 change password, J12 link a QQ account to an email account. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Taken from TestServer.get() before every test; the binding test stops and restarts it.
	 */
	private ServiceAppServer server;

	@Before
	public void server() {
		server = TestServer.get();
	}

	/**
	 * Replaces the field's whole text, so a retype overwrites rather than appends.
	 */
	private static void type(android.app.Activity a, int view, String text) {
		((EditText) a.findViewById(view)).setText(text);
	}

	/**
	 * Only the most recent toast is read, so a click that raises no toast would leave the previous
	 * step's message in place.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void passwordChangesOnlyFromTheRightOldOneToANewOne() {
		// The server and the prefs both store PasswordEncryptor output, and the final checks
		// compare against the encrypted new password.
		server.addAccount("jo@example.com", PasswordEncryptor.encrypt("jo-pw-1"));
		MyApp.prefs.edit().putString("email", "jo@example.com").putString("password", PasswordEncryptor.encrypt("jo-pw-1")).commit();
		MyApp.myInfo.accountNumber = "jo@example.com";
		MyApp.myInfo.nickname = "Jo";
		// setup() runs create, start and resume, so the account and nickname labels are already
		// filled from MyApp.myInfo when they are checked.
		ChangePassWordActivity screen = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
		assertEquals("jo@example.com", ((TextView) screen.findViewById(R.id.account_txt)).getText().toString());
		assertEquals("Jo", ((TextView) screen.findViewById(R.id.nikename_txt)).getText().toString());

		// These three refusals are asserted straight after the click without waiting, so they are
		// decided on the main thread in this order: wrong old password, new equal to old,
		// confirmation not matching.
		type(screen, R.id.password_edit, "jo-pw-x");
		screen.findViewById(R.id.password_change_txt).performClick();
		assertEquals(screen.getString(R.string.current_pass_error), toast());
		type(screen, R.id.password_edit, "jo-pw-1");
		type(screen, R.id.password_new_edit, "jo-pw-1");
		type(screen, R.id.password_confirm_edit, "jo-pw-1");
		screen.findViewById(R.id.password_change_txt).performClick();
		assertEquals(screen.getString(R.string.old_new_equal), toast());
		type(screen, R.id.password_new_edit, "jo-pw-2");
		type(screen, R.id.password_confirm_edit, "jo-pw-3");
		screen.findViewById(R.id.password_change_txt).performClick();
		assertEquals(screen.getString(R.string.errorpass), toast());

		// the server refuses (no such account there): the spinner closes and the user is told
		MyApp.myInfo.accountNumber = "gone@example.com";
		// The old-password field still holds "jo-pw-1", so only the account differs from the
		// successful attempt below.
		type(screen, R.id.password_new_edit, "jo-pw-2");
		type(screen, R.id.password_confirm_edit, "jo-pw-2");
		screen.findViewById(R.id.password_change_txt).performClick();
		Ui.until(() -> screen.getString(R.string.modifyfail).equals(toast()));
		// The spinner shown while the request runs must be dismissed on the failure path, and the
		// screen stays open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());

		MyApp.myInfo.accountNumber = "jo@example.com";
		type(screen, R.id.password_new_edit, "jo-pw-2");
		type(screen, R.id.password_confirm_edit, "jo-pw-2");
		screen.findViewById(R.id.password_change_txt).performClick();
		Ui.until(screen::isFinishing);
		// Success is proved on both sides: the prefs hold the new encrypted password, and so does
		// the server's record for the account.
		assertEquals(PasswordEncryptor.encrypt("jo-pw-2"), MyApp.prefs.getString("password", ""));
		assertEquals(PasswordEncryptor.encrypt("jo-pw-2"), server.account("jo@example.com").get("password"));
	}

	@Test
	public void qqAccountIsLinkedToAnEmailAccountOnlyWithItsPassword() throws IOException {
		// The openid doubles as the account number and as the prefs' email, as a QQ sign-in leaves
		// them.
		String openId = "7777BBBB7777BBBB7777BBBB7777BBBB";
		TestServer.post("loginQQ", "openid", openId, "access_token", "tok");
		server.addAccount("kim@example.com", PasswordEncryptor.encrypt("kim-pw-1"));
		// Kim's profile is stored on the server so the bind can be seen to load it; the braces in
		// the nickname show it comes back verbatim.
		TestServer.post("appUsersUpdate", "accountNumber", "kim@example.com", "nickname", "Kim {K}", "height", "1.60",
				"bodyWeight", "55", "age", "1991.03.04", "sex", "2", "heightType", "1");
		server.addAccount("lee@example.com", PasswordEncryptor.encrypt("lee-pw-1"));
		// Lee is already bound to a different openid, which is what the third try runs into.
		TestServer.post("bindUserInfo", "openId", "8888CCCC8888CCCC8888CCCC8888CCCC", "accountNumber", "lee@example.com",
				"password", PasswordEncryptor.encrypt("lee-pw-1"), "productNumber", "");
		// as a QQ sign-in leaves it
		MyApp.prefs.edit().putString("openid", openId).putString("email", openId).putBoolean("isQQ", true)
				.putBoolean("isBindUser", false).commit();
		MyApp.myInfo.accountNumber = openId;
		BindUserActivity bind = Robolectric.buildActivity(BindUserActivity.class).setup().get();

		// Each try is paired by index with the message it must raise: unknown email, wrong
		// password, email already bound to another QQ account.
		String[][] tries = {{"nope@example.com", "kim-pw-1"}, {"kim@example.com", "wrong"}, {"lee@example.com", "lee-pw-1"}};
		int[] told = {R.string.bind_user_notExist, R.string.bind_failed, R.string.other_user_bind};
		for (int i = 0; i < tries.length; i++) {
			type(bind, R.id.bindUser_account_txt, tries[i][0]);
			type(bind, R.id.bindUser_password, tries[i][1]);
			bind.findViewById(R.id.binduser_bind_txt).performClick();
			// Copied to a local because the lambda needs an effectively final value, which the
			// loop index is not.
			String expected = bind.getString(told[i]);
			Ui.until(() -> expected.equals(toast()));
		}
		// Lee's details are still typed in; with the server down the click fails to connect, and
		// the finally block restarts the server even if the wait times out, so the remaining steps
		// and tests can reach it.
		server.stop(); // the service can't be reached
		try {
			bind.findViewById(R.id.binduser_bind_txt).performClick();
			Ui.until(() -> bind.getString(R.string.connfail).equals(toast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.start();
		}
		type(bind, R.id.bindUser_account_txt, "kim@example.com");
		type(bind, R.id.bindUser_password, "kim-pw-1");
		bind.findViewById(R.id.binduser_bind_txt).performClick();
		Ui.until(bind::isFinishing);
		// After a bind the app takes on the email account: the prefs email, the bind flag, the
		// account number and the nickname all come from kim's profile, and the server records the
		// openid on kim's account.
		assertEquals(bind.getString(R.string.bind_success), toast());
		assertEquals("kim@example.com", MyApp.prefs.getString("email", ""));
		assertTrue(MyApp.prefs.getBoolean("isBindUser", false));
		assertEquals("kim@example.com", MyApp.myInfo.accountNumber);
		assertEquals("Kim {K}", MyApp.myInfo.nickname);
		assertEquals(openId, server.account("kim@example.com").get("openid"));
	}
}
