package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Holds the views of one alarm row: its time, the on/off area with its icon and text, the delete
 * area, the smart wake-up label and toggle, and one toggle per weekday.
 */
class AlarmItemViewHolder {
    final AlarmClockAdapter adapter;
    LinearLayout switchLayout;
    LinearLayout deleteLayout;
    ImageView switchIcon;
    TextView titleView;
    TextView switchText;
    TextView smartText;
    ToggleButton sundayToggle;
    ToggleButton mondayToggle;
    ToggleButton tuesdayToggle;
    ToggleButton wednesdayToggle;
    ToggleButton thursdayToggle;
    ToggleButton fridayToggle;
    ToggleButton saturdayToggle;
    ToggleButton smartToggle;

    AlarmItemViewHolder(AlarmClockAdapter adapter) {
        this.adapter = adapter;
    }
}
