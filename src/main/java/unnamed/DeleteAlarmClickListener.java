/*
 * Removes one alarm from the activity's alarm list when a row's delete area is clicked, then
 * refreshes the list.
 */
package unnamed;

import android.view.View;

import com.lanvavik.one.activity.AlarmClockActivity;
import com.lanvavik.one.bean.Alarm;

class DeleteAlarmClickListener implements View.OnClickListener {

	private final Alarm alarm;
	final AlarmClockAdapter adapter;

	DeleteAlarmClickListener(AlarmClockAdapter adapter, Alarm alarm) {
		
		this.adapter = adapter;
		this.alarm = alarm;
	}

	@Override
	public void onClick(View view) {

		// Removes the very Alarm object bound to this row. If it is already gone, the list stays
		// as it was.
		AlarmClockActivity.getAlarms(adapter.activity).remove(alarm);
		// The refresh comes after the removal, so the adapter's next getCount sees the shorter
		// list.
		AlarmClockActivity.getAdapter(adapter.activity).notifyDataSetChanged();
	}
}
