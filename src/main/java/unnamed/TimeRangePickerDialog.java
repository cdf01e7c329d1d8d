package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanvavik.one.activity.R;

import java.util.Calendar;

/**
 * A dialog that prompts the user for a date and time
 * using a {@link TimeRangePicker}. 
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private TimeRangePicker pickerView;
    Calendar calendar = Calendar.getInstance();

    public DateTimePickerDialog(Context context, long timeMillis) {
        super(context);
        pickerView = new TimeRangePicker(context);
        setView(pickerView);
        pickerView.setOnTimeChangedListener(new DialogDateTimeCallback(this));
        setButton(getContext().getResources().getString(R.string.app_yes), this);
        setButton2(getContext().getResources().getString(R.string.app_no), (OnClickListener) null);
        calendar.setTimeInMillis(timeMillis);
        this.setTitle(context.getResources().getString(R.string.noti_count_error));
    }
    
    int month,day,hour,minute;


    private OnDateSetListener listener;
    
    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onDateSet(this, month, day, hour, minute);
        }
    }
}
