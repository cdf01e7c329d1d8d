package unnamed;

import com.lanvavik.one.activity.BlueFwUpdateActivity;

public class FirmwareBlockCounter {
    final BlueFwUpdateActivity activity;
    public int elapsedMillis;
    public int nextBlock;
    public int sentBytes;
    int tickCount;
    public int totalBlocks;

    private FirmwareBlockCounter(BlueFwUpdateActivity blueFwUpdateActivity) {
        this.activity = blueFwUpdateActivity;
        this.sentBytes = 0;
        this.nextBlock = 0;
        this.totalBlocks = 0;
        this.elapsedMillis = 0;
        this.tickCount = 0;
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
        this.nextBlock = 0;
        this.elapsedMillis = 0;
        this.tickCount = 0;
        // Counts whole 16-byte blocks, as length is in 4-byte words: a length of 10 gives 2, and the 2
        // leftover words are not counted.
        this.totalBlocks = BlueFwUpdateActivity.getImageHeader(this.activity).length / 4;
    }
}
