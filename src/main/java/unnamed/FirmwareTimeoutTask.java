package unnamed;

import com.lanvavik.one.activity.BlueFwUpdateActivity;

import java.util.TimerTask;

public class FirmwareTimeoutTask extends TimerTask {
    final BlueFwUpdateActivity activity;

    private FirmwareTimeoutTask(BlueFwUpdateActivity blueFwUpdateActivity) {
        this.activity = blueFwUpdateActivity;
    }

    // Lets the activity create instances despite the private constructor
    public FirmwareTimeoutTask(BlueFwUpdateActivity blueFwUpdateActivity, FirmwareTimeoutTask ignored) {
        this(blueFwUpdateActivity);
    }

    @Override
    public void run() {
        // Counts every tick, even while not programming, so the refresh below is timed by ticks
        // rather than by blocks.
        BlueFwUpdateActivity.getProgress(this.activity).timeoutCounter++;
        if (BlueFwUpdateActivity.isTransferring(this.activity)) {
            BlueFwUpdateActivity.runNextBlock(this.activity);
            if (BlueFwUpdateActivity.getProgress(this.activity).timeoutCounter % 20 == 0) {
                // Timer threads must not touch views, so the stats are shown through the UI thread
                // every 20th tick.
                this.activity.runOnUiThread(new FirmwareTimerUiUpdater(this));
            }
        }
    }
}
