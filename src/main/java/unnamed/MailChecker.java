package unnamed;

import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.FlagTerm;

/**
 * Reads a mailbox over IMAP (javax.mail): canConnect() logs in, then getLatestUnreadDate() gives
 * when the newest unread message in INBOX arrived. Called on background threads only.
 */
public class MailChecker {

    private static final int TIMEOUT_MS = 15000;

    private final MailAccount account;
    private final String user;
    private final String password;
    private Store store;

    public MailChecker(MailAccount account, String user, String password) {
        this.account = account;
        this.user = user;
        this.password = password;
    }

    /** The IMAP server of a mail domain: imap.&lt;domain&gt;:993. Never null. */
    public static MailAccount getAccountForDomain(String domain) {
        return new MailAccount("imap." + domain.trim().toLowerCase(Locale.US), 993);
    }

    /** Logs in and keeps the store open for getLatestUnreadDate(); false on any failure. */
    public boolean canConnect() {
        try {
            String protocol = this.account.isSsl() ? "imaps" : "imap";
            Properties props = new Properties();
            props.put("mail.store.protocol", protocol);
            props.put("mail." + protocol + ".connectiontimeout", String.valueOf(TIMEOUT_MS));
            props.put("mail." + protocol + ".timeout", String.valueOf(TIMEOUT_MS));
            Session session = Session.getInstance(props);
            this.store = session.getStore(protocol);
            this.store.connect(this.account.getHost(), this.account.getPort(), this.user, this.password);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The received date of the newest unseen message in INBOX, or null when there is none or the
     * store is not connected. Closes the store afterwards.
     */
    public Date getLatestUnreadDate() {
        if (this.store == null || !this.store.isConnected()) {
            return null;
        }
        Date latest = null;
        try {
            Folder inbox = this.store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            try {
                Message[] unread = inbox.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false));
                for (Message m : unread) {
                    Date d = m.getReceivedDate();
                    if (d != null && (latest == null || d.after(latest))) {
                        latest = d;
                    }
                }
            } finally {
                inbox.close(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                this.store.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return latest;
    }
}
