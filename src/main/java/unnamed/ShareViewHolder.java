/*
 * Holds the icon and text views of one share grid cell for reuse.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 分享列表项的容器
 */
class ShareViewHolder {

	final ShareAdapter owner;

	public ImageView icon;
	public TextView text;

	ShareViewHolder(ShareAdapter adapter) {
		owner = adapter;
	}
}
