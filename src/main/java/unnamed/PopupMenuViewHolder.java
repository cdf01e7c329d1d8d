/*
 * Holds the icon and text views of one popup menu row so they are looked up only once.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * MENU列表项容器
 */
class PopupMenuViewHolder {
	
	final PopupMenuAdapter owner;
	
	public ImageView icon;
	public TextView text;
	
	PopupMenuViewHolder(PopupMenuAdapter adapter) {
		
		owner = adapter;
	}
}
