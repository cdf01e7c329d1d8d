package unnamed;

import com.lanvavik.one.activity.BlueFwUpdateActivity;

public class FirmwareBlockCounter {
    final BlueFwUpdateActivity activity;
    public int blockIndex;
    public int retries;
    public int sentBytes;
    int timeoutCounter;
    public int totalBlocks;

    private FirmwareBlockCounter(BlueFwUpdateActivity blueFwUpdateActivity) {
        this.activity = blueFwUpdateActivity;
        this.sentBytes = 0;
        this.retries = 0;
        this.totalBlocks = 0;
        this.blockIndex = 0;
        this.timeoutCounter = 0;
    }

    // Lets the activity create instances despite the private constructor
    public FirmwareBlockCounter(BlueFwUpdateActivity blueFwUpdateActivity, FirmwareBlockCounter ignored) {
        this(blueFwUpdateActivity);
    }

    /**
     * Only this method recomputes totalBlocks, so call it again after the image changes.
     */
    public void reset() {
        this.sentBytes = 0;
        this.retries = 0;
        this.blockIndex = 0;
        this.timeoutCounter = 0;
        // Counts whole 4-byte blocks with integer division: a length of 10 gives 2, and the 2
        // leftover bytes are not counted.
        this.totalBlocks = BlueFwUpdateActivity.getImageHeader(this.activity).length / 4;
    }
}
