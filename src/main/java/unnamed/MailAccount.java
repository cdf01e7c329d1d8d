package unnamed;

/**
 * Where a mailbox is read: the IMAP host and port. Port 993 is reached over SSL (imaps), any
 * other port in plain IMAP.
 */
public class MailAccount {

    private String host;
    private int port;

    public MailAccount(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isSsl() {
        return this.port == 993;
    }
}
