/*
 * Callback receiving an AlertDialog plus start and end hour and minute values.
 */
package unnamed;

import android.app.AlertDialog;

public interface OnTimeRangeSetListener {
    void onTimeRangeSet(AlertDialog dialog, int startHour, int startMinute, int endHour, int endMinute);
}
