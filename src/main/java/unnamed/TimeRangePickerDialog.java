/*
 * Wraps a TimeRangePicker in an AlertDialog. The picker's change listener feeds this dialog, and
 * the yes button reports the dialog's four stored fields to the OnTimeRangeSetListener. The no
 * button has no listener, so pressing it only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanvavik.one.activity.R;

import java.util.Calendar;

/**
 * A dialog that prompts the user for a time range
 * using a {@link TimeRangePicker}. 
 */
public class TimeRangePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private TimeRangePicker pickerView;
    Calendar calendar = Calendar.getInstance();

    public TimeRangePickerDialog(Context context, long timeMillis) {
        super(context);
        pickerView = new TimeRangePicker(context);
        setView(pickerView);
        // Setting the listener makes the picker report its seeded values right away, so the dialog
        // has them before any scroll.
        pickerView.setOnTimeChangedListener(new DialogTimeRangeListener(this));
        setButton(getContext().getResources().getString(R.string.app_yes), this);
        setButton2(getContext().getResources().getString(R.string.app_no), (OnClickListener) null);
        calendar.setTimeInMillis(timeMillis);
        this.setTitle(context.getResources().getString(R.string.noti_count_error));
    }
    
    /**
     * onClick reads these; they are 0 until something writes them.
     */
    int startHour,startMinute,endHour,endMinute;


    private OnTimeRangeSetListener listener;
    
    public void setOnTimeRangeSetListener(OnTimeRangeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the yes button is wired to this method; without a set listener, the press just
        // closes the dialog.
        if (listener != null) {
            listener.onTimeRangeSet(this, startHour, startMinute, endHour, endMinute);
        }
    }
}
