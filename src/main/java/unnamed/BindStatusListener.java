package unnamed;

/**
 * What an XListView's owner implements: a pull down past the header asks for a refresh
 * (onBleReady), a pull up past the footer asks for more (onBleDisconnected).
 */
public interface BindStatusListener {
	void onBleReady();

	void onBleDisconnected();
}
