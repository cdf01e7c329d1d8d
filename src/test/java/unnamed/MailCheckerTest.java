package unnamed;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MailCheckerTest {
	private GreenMail greenMail;
	private GreenMailUser user;

	@Before
	public void startImap() {
		greenMail = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
		greenMail.start();
		user = greenMail.setUser("ann@mail.test", "ann@mail.test", "secret");
	}

	@After
	public void stopImap() {
		greenMail.stop();
	}

	private MailChecker checker(String password) {
		MailAccount account = MailChecker.getAccountForDomain("mail.test");
		account.setHost("127.0.0.1");
		account.setPort(greenMail.getImap().getPort());
		return new MailChecker(account, "ann@mail.test", password);
	}

	private void deliver(String subject, Date sent) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setFrom(new InternetAddress("bob@mail.test"));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress("ann@mail.test"));
		message.setSubject(subject);
		message.setText("hello");
		message.setSentDate(sent);
		user.deliver(message);
	}

	@Test
	public void logsInOnlyWithTheRightPassword() {
		assertFalse(checker("wrong").canConnect());
		assertTrue(checker("secret").canConnect());
	}

	@Test
	public void latestUnreadDateIsTheNewestUnseenMail() throws Exception {
		MailChecker empty = checker("secret");
		assertTrue(empty.canConnect());
		assertNull(empty.getLatestUnreadDate());

		long before = System.currentTimeMillis() / 1000 * 1000;
		deliver("first", new Date(before - 60000));
		deliver("second", new Date());
		MailChecker full = checker("secret");
		assertTrue(full.canConnect());
		Date latest = full.getLatestUnreadDate();
		assertTrue(latest.getTime() >= before);
	}

	@Test
	public void storedMailPasswordDecryptsToWhatWasTyped() throws Exception {
		String stored = new PasswordDecryptor().encrypt("p@ss wörd");
		assertNotEquals("p@ss wörd", stored);
		assertTrue(stored.matches("[0-9a-fA-F]+"));
		assertEquals("p@ss wörd", new PasswordDecryptor().decrypt(stored));
	}
}
