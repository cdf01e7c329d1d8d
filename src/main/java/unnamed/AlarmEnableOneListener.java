/*
 * Copies the checkbox state into the alarm's enable_one field as 1 when checked or 0 when not. The
 * list is not redrawn here, and the stored adapter is never read.
 */
package unnamed;

import android.widget.CompoundButton;

import com.lanvavik.one.bean.Alarm;

class AlarmEnableOneListener implements CompoundButton.OnCheckedChangeListener {
    final AlarmClockAdapter adapter;
    private final Alarm alarm;

    AlarmEnableOneListener( AlarmClockAdapter adapter,Alarm alarm) {
        this.adapter = adapter;
        this.alarm = alarm;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            alarm.setEnable_one(1);
        } else {
            alarm.setEnable_one(0);
        }
    }
}
