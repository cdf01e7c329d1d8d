/*
 * Holds the two text views of one list row and the adapter owning it.
 */
package unnamed;

import android.widget.TextView;

class ItemViewHolder {
	public TextView titleView;
	public TextView valueView;
	
	final DeviceInfoAdapter owner;
	
	ItemViewHolder(DeviceInfoAdapter adapter) {
		owner = adapter;
	}
}
