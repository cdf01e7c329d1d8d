package unnamed;

public interface DateTimeSetCallback {
    void onDateTimeChanged(TimeRangePicker view, int year, int month, int day, int hour, int minute);
}
