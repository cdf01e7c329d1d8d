/*
 * Copies the checkbox state into the alarm's type field as 1 when checked or 0 when not. The list
 * is not redrawn here, and the stored adapter is never read.
 */
package unnamed;

import android.widget.CompoundButton;

import com.lanvavik.one.bean.Alarm;

class AlarmTypeListener implements CompoundButton.OnCheckedChangeListener {
    final AlarmClockAdapter adapter;
    private final Alarm alarm;

    AlarmTypeListener( AlarmClockAdapter adapter,Alarm alarm) {
        this.adapter = adapter;
        this.alarm = alarm;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            alarm.setType(1);
        } else {
            alarm.setType(0);
        }
    }
}
