/*
 * Tests the mail account screen and the mail monitor against a local GreenMail IMAP server, with a
 * signed-in user whose band is bound and linked. Each test starts its own mail server on a free
 * port, and the monitor's timer is stopped before that server stops. The first test covers address
 * checks, login failure and saving the account in encrypted form. The other two check when a new
 * message produces an alert on the band: only while the switch is on, only for unread mail no
 * older than ten minutes, only once, and not while a sync runs. Time is advanced with pass, and
 * background work is awaited with until.
 */
package com.lanvavik.one.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lanvavik.one.BandTests;
import com.lanvavik.one.TestServer;
import com.lanvavik.one.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import unnamed.AppUtils;
import unnamed.PasswordDecryptor;
import wristband.Band;

import static com.lanvavik.one.BandTests.pass;
import static com.lanvavik.one.BandTests.until;
import static com.lanvavik.one.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mail account screen against an IMAP server (GreenMail), and new mail told to the bound band. */
@RunWith(RobolectricTestRunner.class)
public class MailAlertTest {
	private GreenMail greenMail;
	private GreenMailUser mailbox;
	private Band band;
	private String ann;
	private MainActivity main;

	/** An IMAP mailbox ann@mail.test (password "secret"); signed in with a bound band, linked, the main screen open. */
	@Before
	public void setUp() {
		// A dynamic port avoids clashes with other servers or tests running at the same time.
		greenMail = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
		greenMail.start();
		mailbox = greenMail.setUser("ann@mail.test", "ann@mail.test", "secret");
		BandTests.start();
		ann = BandTests.signIn("ann", "1.80");
		band = BandTests.boundBand(ann, "C4:BE:84:00:03:0A");
		BandTests.restartApp();
		main = BandTests.openMain();
		// The band is counted as linked only once it has also received one time setting. Later
		// tests compare against this count.
		until("the band linked", () -> band.linked() && MyApp.deviceBound && band.times.size() == 1);
	}

	@After
	public void tearDown() {
		// The monitor is stopped before the mail server, so its checks never run against a stopped
		// server.
		MyApp.bluetoothController.service.stopMailCheck(); // its timer thread would outlive the test
		greenMail.stop();
	}

	private MailActivity openMailScreen() {
		tap(main, R.id.btn_setting);
		tap(main, R.id.mailrlly);
		return Ui.follow(main, MailActivity.class);
	}

	private static void type(MailActivity screen, int field, String text) {
		EditText edit = (EditText) screen.findViewById(field);
		edit.requestFocus();
		edit.setText(text);
	}

	/** Types the account with the advanced host and port of the IMAP server here, and presses next. */
	private void enterAccount(MailActivity screen, String address, String password) {
		type(screen, R.id.user_id_edit, address);
		type(screen, R.id.password_edit, password);
		// The tip toggles the advanced section, so it is tapped only when the section is hidden.
		if (screen.findViewById(R.id.senior_lnly).getVisibility() != View.VISIBLE) {
			tap(screen, R.id.senior_tip_txt);
		}
		type(screen, R.id.host_edit, "127.0.0.1");
		// The port is read from the running server because it is chosen at start.
		type(screen, R.id.port_edit, String.valueOf(greenMail.getImap().getPort()));
		screen.findViewById(R.id.next_txt).performClick();
	}

	private void deliver(String subject) throws Exception {
		mailbox.deliver(mail(subject));
	}

	private static MimeMessage mail(String subject) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setFrom(new InternetAddress("bob@mail.test"));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress("ann@mail.test"));
		message.setSubject(subject);
		message.setText("hello");
		return message;
	}

	@Test
	public void mailScreenChecksTheAddressLogsInAndSavesTheAccount() throws Exception {
		MailActivity screen = openMailScreen();
		ImageView tip = (ImageView) screen.findViewById(R.id.user_tip_image);
		// The address has no top-level domain, so the tip shows the error image while typing and
		// next is refused with a format toast.
		type(screen, R.id.user_id_edit, "ann@mail");
		type(screen, R.id.password_edit, "secret");
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(R.drawable.inputbox_error, shadowOf(tip.getDrawable()).getCreatedFromResId());
		screen.findViewById(R.id.next_txt).performClick();
		assertEquals(screen.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());

		enterAccount(screen, "ann@mail.test", "wrong");
		// A well-formed address turns the tip to the right image, but the IMAP login with the
		// wrong password fails and the screen stays open.
		assertEquals(R.drawable.inputbox_right, shadowOf(tip.getDrawable()).getCreatedFromResId());
		Ui.until(() -> screen.getString(R.string.connect_email_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());

		enterAccount(screen, "ann@mail.test", "secret");
		Ui.until(screen::isFinishing);
		Map<String, String> saved = TestServer.get().account(ann);
		assertEquals("ann@mail.test", saved.get("mailAccount"));
		assertEquals("127.0.0.1", saved.get("imap"));
		assertEquals(String.valueOf(greenMail.getImap().getPort()), saved.get("port"));
		String stored = MyApp.prefs.getString("monitor_email_password", "");
		// The password is stored encrypted, both locally and on the server, and decrypts back to
		// the typed one.
		assertNotEquals("secret", stored);
		assertEquals("secret", new PasswordDecryptor().decrypt(stored));
		assertEquals("secret", new PasswordDecryptor().decrypt(saved.get("mailPassword")));
		assertEquals("ann@mail.test", MyApp.prefs.getString("monitor_email", ""));
		assertEquals(greenMail.getImap().getPort(), MyApp.prefs.getInt("monitor_email_port", 0));
	}

	@Test
	public void newMailReachesTheBandWhileTheSwitchIsOn() throws Exception {
		MailActivity screen = openMailScreen();
		pass(11000); // the user takes a while to type: the monitor finds no account yet
		enterAccount(screen, "ann@mail.test", "secret");
		until("the account saved", screen::isFinishing);
		deliver("first");
		// One delivered mail gives exactly one alert on the band, of value 2.
		until("the mail told", () -> band.alerts.equals(List.of(2)));

		MailActivity again = openMailScreen();
		// The switch is turned off and saved. The screen finishes at once because no login check
		// is needed.
		again.findViewById(R.id.open_email_switch).performClick(); // off
		again.findViewById(R.id.next_txt).performClick();
		assertTrue(again.isFinishing());
		deliver("second");
		band.powerOff();
		until("the link lost", () -> !MyApp.deviceBound);
		band.powerOn();
		// After the band is powered off and back on, it must relink and receive its time a second
		// time before the wait for alerts starts.
		until("linked again", () -> band.linked() && band.times.size() == 2);
		pass(12000);
		// Even after time passes and the band relinks, the mail delivered while the switch was off
		// adds no alert.
		assertEquals(List.of(2), band.alerts);
	}

	/** New mail counts when unread, received in the last ten minutes and newer than the last one told, and no sync runs. */
	@Test
	public void mailIsToldOnceWhenUnreadAndAtMostTenMinutesOld() throws Exception {
		// The switch is off so that no timer check runs. Each check below is a direct call, and
		// true means mail was told.
		MyApp.prefs.edit().putBoolean("monitor_open_email", false) // no timer check besides these
				.putString("monitor_email", "ann@mail.test").putString("monitor_email_password", new PasswordDecryptor().encrypt("secret"))
				.putString("monitor_email_imap", "127.0.0.1").putInt("monitor_email_port", greenMail.getImap().getPort()).commit();
		assertFalse(AppUtils.checkMonitorEmail());
		greenMail.getManagers().getImapHostManager().getInbox(mailbox)
				.appendMessage(mail("old"), new Flags(), new Date(System.currentTimeMillis() - 11 * 60000));
		assertFalse(AppUtils.checkMonitorEmail());
		assertEquals(List.of(), band.alerts);

		deliver("new");
		assertTrue(AppUtils.checkMonitorEmail());
		// A second check right after finds nothing newer than the mail already told.
		assertFalse(AppUtils.checkMonitorEmail());
		assertEquals(List.of(2), band.alerts);

		// A second passes so that the next mail is strictly newer than the one already told.
		pass(1000);
		deliver("during a sync");
		MyApp.syncEnabled = true;
		// While a sync is on, the check tells nothing. The same mail is told once the sync ends.
		AppUtils.checkMonitorEmail();
		assertEquals(List.of(2), band.alerts);
		MyApp.syncEnabled = false;
		assertTrue(AppUtils.checkMonitorEmail());
		assertEquals(List.of(2, 2), band.alerts);
	}
}
