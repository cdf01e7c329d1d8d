/*
 * Binds one alarm's enable_seven flag to a toggle: each change overwrites the flag on the shared
 * Alarm object that the listener was given.
 */
package unnamed;

import android.widget.CompoundButton;

import com.lanvavik.one.bean.Alarm;

/**
 * Writes the toggle's state to the alarm's enable_seven flag as 1 (checked) or 0; the adapter is
 * not notified.
 */
class AlarmEnableSevenListener implements CompoundButton.OnCheckedChangeListener {
    private final Alarm alarm;
    final AlarmClockAdapter adapter;

    AlarmEnableSevenListener(AlarmClockAdapter adapter, Alarm alarm) {
        this.adapter = adapter;
        this.alarm = alarm;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the in-memory alarm changes here; nothing is written to the database by this
        // listener.
        if (isChecked) {
            this.alarm.setEnable_seven(1);
        } else {
            this.alarm.setEnable_seven(0);
        }
    }
}
