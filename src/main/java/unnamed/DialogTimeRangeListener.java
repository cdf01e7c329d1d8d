/*
 * Copies each change reported by a TimeRangePicker into its TimeRangePickerDialog. The five
 * reported values go into the dialog's calendar, and the four time values also go into its start
 * and end fields.
 */
package unnamed;

import java.util.Calendar;

class DialogTimeRangeListener implements OnTimeRangeChangedListener {
    final TimeRangePickerDialog dialog;

    DialogTimeRangeListener(TimeRangePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTimeRangeChanged(TimeRangePicker view, int year, int startHour, int startMinute, int endHour, int endMinute) {
        dialog.calendar.set(Calendar.YEAR, year);
        dialog.calendar.set(Calendar.MONTH, startHour);
        dialog.calendar.set(Calendar.DAY_OF_MONTH, startMinute);
        dialog.calendar.set(Calendar.HOUR_OF_DAY, endHour);
        dialog.calendar.set(Calendar.MINUTE, endMinute);
        // Seconds are cleared so that the calendar holds a whole minute.
        dialog.calendar.set(Calendar.SECOND, 0);
        dialog.startHour = startHour;
        dialog.startMinute = startMinute;
        dialog.endHour = endHour;
        dialog.endMinute = endMinute;
    }
}
