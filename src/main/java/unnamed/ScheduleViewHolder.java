/*
 * Holds the views of one schedule row so ScheduleAdapter can refill a recycled row without
 * repeating findViewById; it is stored in the row's tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ScheduleViewHolder {
	final ScheduleAdapter adapter;
	TextView startTimeText;
	LinearLayout infoLayout1;
	LinearLayout infoLayout2;
	ImageView divider;
	ImageView icon1;
	TextView text1;
	ImageView icon2;
	TextView text2;

	ScheduleViewHolder(ScheduleAdapter adapter) {
		this.adapter = adapter;
	}
}
