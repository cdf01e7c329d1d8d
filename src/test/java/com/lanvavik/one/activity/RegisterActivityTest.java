/*
 * Goes from the login screen to the register screen and tries three inputs. Mismatched passwords
 * are told at once, a taken email is told after the server replies, and a new email is registered
 * and opens the profile in register mode. The second test calls onResult directly with a server
 * status and with an error code, covering the failure branches without a network round trip.
 */
package com.lanvavik.one.activity;

import android.content.Intent;
import android.widget.EditText;

import com.lanvavik.one.TestServer;
import com.lanvavik.one.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ServiceAppServer;
import unnamed.PasswordEncryptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J7: register from the login screen; a taken email is told, a new one opens the profile in register mode. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Fills the email and both password fields and taps next.
	 */
	private static void fill(RegisterActivity register, String email, String password, String again) {
		((EditText) register.findViewById(R.id.user_id_edit)).setText(email);
		((EditText) register.findViewById(R.id.password_edit)).setText(password);
		((EditText) register.findViewById(R.id.password_confirm_edit)).setText(again);
		register.findViewById(R.id.register_next_txt).performClick();
	}

	@Test
	public void takenEmailIsToldThenANewAccountOpensItsProfile() {
		ServiceAppServer server = TestServer.get();
		// The server stores the encrypted form of a password, so every password comparison goes
		// through PasswordEncryptor.encrypt.
		server.addAccount("eve@example.com", PasswordEncryptor.encrypt("eve-pw-1"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_registor).performClick();
		RegisterActivity register = Ui.follow(login, RegisterActivity.class);

		fill(register, "fay@example.com", "fay-pw-1", "fay-pw-2");
		// The mismatch toast appears without waiting, since it needs no server reply.
		assertEquals(register.getString(R.string.errorpass), ShadowToast.getTextOfLatestToast());

		fill(register, "eve@example.com", "fay-pw-1", "fay-pw-1");
		// The taken-email reply arrives asynchronously, so the test polls for its toast.
		Ui.until(() -> register.getString(R.string.existingfail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) register.findViewById(R.id.password_edit)).getText().toString());
		// The refused attempt leaves the existing account's password untouched on the server and
		// clears the password field on screen.
		assertEquals(PasswordEncryptor.encrypt("eve-pw-1"), server.account("eve@example.com").get("password"));

		fill(register, "fay@example.com", "fay-pw-1", "fay-pw-1");
		// Ui.next returns the intent that opened the profile screen, so its extras can be checked.
		Intent profile = Ui.next(register, UserInfoActivity.class);
		assertEquals(register.getString(R.string.registersuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(profile.getBooleanExtra("isRegister", false));
		assertEquals("fay@example.com", MyApp.prefs.getString("email", ""));
		assertEquals(PasswordEncryptor.encrypt("fay-pw-1"), MyApp.prefs.getString("password", ""));
		assertFalse(MyApp.prefs.getBoolean("isQQ", true)); // an email account, as the launcher and settings tab read it
		assertEquals("fay@example.com", MyApp.myInfo.accountNumber);
		assertEquals(PasswordEncryptor.encrypt("fay-pw-1"), server.account("fay@example.com").get("password"));
	}

	@Test
	public void anyOtherReplyIsAFailure() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A reply with code 100 whose status is none of those handled above gives registerfail;
		// code -1 with an empty body gives connfail.
		register.onResult(100, "{\"status\":3,\"imageUrl\":\"\"}");
		assertEquals(register.getString(R.string.registerfail), ShadowToast.getTextOfLatestToast());
		register.onResult(-1, "");
		assertEquals(register.getString(R.string.connfail), ShadowToast.getTextOfLatestToast());
	}
}
