/*
 * Runs on the UI thread to refresh the firmware progress text, reaching the activity through the
 * timer task that posted it.
 */
package unnamed;

import com.lanvavik.one.activity.BlueFwUpdateActivity;

class FirmwareTimerUiUpdater implements Runnable {
    final FirmwareTimerTask timerTask;

    FirmwareTimerUiUpdater(FirmwareTimerTask firmwareTimerTask) {
        this.timerTask = firmwareTimerTask;
    }

    @Override
    public void run() {
        BlueFwUpdateActivity.refreshProgressText(this.timerTask.activity);
    }
}
