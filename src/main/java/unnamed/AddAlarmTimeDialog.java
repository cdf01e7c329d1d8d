/*
 * Shows a time picker preset to the current hour and minute and, when a time is chosen, adds a new
 * alarm to the activity's shared list. If an alarm with the same time already exists, it shows a
 * short message instead. After adding, it tells the activity's adapter to redraw. The submitted
 * flag lets each dialog instance act on only one chosen time.
 */
package unnamed;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanvavik.one.activity.AlarmClockActivity;
import com.lanvavik.one.activity.R;
import com.lanvavik.one.bean.Alarm;

import java.util.Calendar;
import java.util.Iterator;

public class AddAlarmTimeDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    final AlarmClockActivity activity;
    private boolean submitted = false;

    public AddAlarmTimeDialog(AlarmClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (!this.submitted) {
            boolean sameTime = false;
            // This is set before the duplicate check, so a rejected duplicate also ends further
            // submissions from this dialog.
            this.submitted = true;
            Iterator it = AlarmClockActivity.getAlarms(this.activity).iterator();
            while (it.hasNext()) {
                // The key joins hour and minute with a colon and no zero padding, so 7:05 is
                // passed as "7:5".
                if (((Alarm) it.next()).isSame(hourOfDay + ":" + minute)) {
                    sameTime = true;
                    break;
                }
            }
            if (sameTime) {
                Toast.makeText(this.activity, getResources().getString(R.string.alarm_is_same), Toast.LENGTH_SHORT).show();
                return;
            }
            Alarm alarm = new Alarm(hourOfDay, minute, 0, 0, 0, 0, 0, 0, 0, 0);
            Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // New alarms repeat on the first five days of the week by default
            alarm.setEnable_one(1);
            alarm.setEnable_two(1);
            alarm.setEnable_three(1);
            alarm.setEnable_four(1);
            alarm.setEnable_five(1);
            // The list is changed in place, so the adapter must be told afterwards or the new row
            // will not show.
            AlarmClockActivity.getAlarms(this.activity).add(alarm);
            AlarmClockActivity.getAdapter(this.activity).notifyDataSetChanged();
        }
    }
}
