/*
 * Callback receiving a TimeRangePicker, a year, and start and end times.
 */
package unnamed;

public interface OnTimeRangeChangedListener {
    void onTimeRangeChanged(TimeRangePicker view, int year, int startHour, int startMinute, int endHour, int endMinute);
}
