/*
 * Two no-argument callbacks; any loading and handling of results is up to the implementer.
 */
package unnamed;

/**
 * What an XListView's owner implements: a pull down past the header asks for a refresh
 * (onRefresh), a pull up past the footer asks for more (onLoadMore).
 */
public interface XListViewListener {
	void onRefresh();

	void onLoadMore();
}
