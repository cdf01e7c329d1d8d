package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Holds the views of one alarm row: one toggle per weekday, plus the alarm's own enable toggle and
 * its expandable detail area.
 */
class AlarmItemViewHolder {
    final AlarmClockAdapter adapter;
    LinearLayout expandLayout;
    LinearLayout detailLayout;
    ImageView iconView;
    TextView titleView;
    TextView timeView;
    TextView repeatView;
    ToggleButton sundayToggle;
    ToggleButton mondayToggle;
    ToggleButton tuesdayToggle;
    ToggleButton wednesdayToggle;
    ToggleButton thursdayToggle;
    ToggleButton fridayToggle;
    ToggleButton saturdayToggle;
    ToggleButton enableToggle;

    AlarmItemViewHolder(AlarmClockAdapter adapter) {
        this.adapter = adapter;
    }
}
