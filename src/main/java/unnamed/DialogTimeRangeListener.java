package unnamed;

import java.util.Calendar;

class DialogDateTimeCallback implements DateTimeSetCallback {
    final DateTimePickerDialog dialog;

    DialogDateTimeCallback(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDateTimeChanged(TimeRangePicker view, int year, int month, int day, int hour, int minute) {
        dialog.calendar.set(Calendar.YEAR, year);
        dialog.calendar.set(Calendar.MONTH, month);
        dialog.calendar.set(Calendar.DAY_OF_MONTH, day);
        dialog.calendar.set(Calendar.HOUR_OF_DAY, hour);
        dialog.calendar.set(Calendar.MINUTE, minute);
        dialog.calendar.set(Calendar.SECOND, 0);
        dialog.month = month;
        dialog.day = day;
        dialog.hour = hour;
        dialog.minute = minute;
    }
}
