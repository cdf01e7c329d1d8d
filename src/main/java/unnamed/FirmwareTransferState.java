package unnamed;

import com.lanvavik.one.activity.BlueFwUpdateActivity;

/**
 * Holds the firmware bytes and the transfer position for one update; data starts as 4 bytes until
 * it is replaced.
 */
public class FirmwareTransferState {
    public byte[] data;
    public int length;
    public Character pending;
    public int offset;
    final BlueFwUpdateActivity activity;

    private FirmwareTransferState(BlueFwUpdateActivity blueFwUpdateActivity) {
        this.activity = blueFwUpdateActivity;
        this.data = new byte[4];
    }

    // Lets the activity create instances despite the private constructor
    public FirmwareTransferState(BlueFwUpdateActivity blueFwUpdateActivity, FirmwareTransferState ignored) {
        this(blueFwUpdateActivity);
    }
}
