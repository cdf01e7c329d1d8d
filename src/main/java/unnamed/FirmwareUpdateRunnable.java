/*
 * Refreshes the firmware progress text and then ends the update on the activity, in that order.
 */
package unnamed;

import com.lanvavik.one.activity.BlueFwUpdateActivity;

public class FirmwareUpdateRunnable implements Runnable {
    final BlueFwUpdateActivity activity;

    public FirmwareUpdateRunnable(BlueFwUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BlueFwUpdateActivity.refreshProgressText(this.activity);
        BlueFwUpdateActivity.endUpdate(this.activity);
    }
}
