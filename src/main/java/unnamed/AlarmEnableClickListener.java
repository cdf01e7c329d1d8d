/*
 * Flips the alarm's enable flag on each click, then makes the list adapter held by the activity
 * redraw. The stored AlarmClockAdapter is used only to reach that activity, so the row shows the
 * new state at once.
 */
package unnamed;

import android.view.View;

import com.lanvavik.one.activity.AlarmClockActivity;
import com.lanvavik.one.bean.Alarm;

class AlarmEnableClickListener implements View.OnClickListener {
    final AlarmClockAdapter adapter;
    private final Alarm alarm;

    AlarmEnableClickListener( AlarmClockAdapter adapter,Alarm alarm) {
        this.adapter = adapter;
        this.alarm = alarm;
    }

    @Override
    public void onClick(View view) {
        if (alarm.getEnable()) {
            alarm.setEnable(false);
        } else {
            alarm.setEnable(true);
        }
        AlarmClockActivity.getAdapter(adapter.activity).notifyDataSetChanged();
    }
}
