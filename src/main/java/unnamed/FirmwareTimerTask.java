/*
 * Runs on each timer tick of a firmware update. It counts the tick and, while a transfer is
 * running, sends the next block. Every 20th tick it also refreshes the progress text on the UI
 * thread.
 */
package unnamed;

import com.lanvavik.one.activity.BlueFwUpdateActivity;

import java.util.TimerTask;

public class FirmwareTimerTask extends TimerTask {
    final BlueFwUpdateActivity activity;

    private FirmwareTimerTask(BlueFwUpdateActivity blueFwUpdateActivity) {
        this.activity = blueFwUpdateActivity;
    }

    // Lets the activity create instances despite the private constructor
    public FirmwareTimerTask(BlueFwUpdateActivity blueFwUpdateActivity, FirmwareTimerTask ignored) {
        this(blueFwUpdateActivity);
    }

    @Override
    public void run() {
        // Ticks are counted even when no transfer is running, and those ticks count toward the
        // 20-tick cadence.
        BlueFwUpdateActivity.getProgress(this.activity).tickCount++;
        if (BlueFwUpdateActivity.isTransferring(this.activity)) {
            BlueFwUpdateActivity.runNextBlock(this.activity);
            if (BlueFwUpdateActivity.getProgress(this.activity).tickCount % 20 == 0) {
                // The timer thread must not touch views, so the refresh is posted to the UI
                // thread.
                this.activity.runOnUiThread(new FirmwareTimerUiUpdater(this));
            }
        }
    }
}
