package unnamed;

import com.lanvavik.one.activity.BlueFwUpdateActivity;

/**
 * The header of one update's image: its version, its length in 4-byte words, its type ('A' or
 * 'B') and its 4-byte uid.
 */
public class FirmwareImageHeader {
    public byte[] uid;
    public int length;
    public Character imageType;
    public int version;
    final BlueFwUpdateActivity activity;

    private FirmwareImageHeader(BlueFwUpdateActivity blueFwUpdateActivity) {
        this.activity = blueFwUpdateActivity;
        this.uid = new byte[4];
    }

    // Lets the activity create instances despite the private constructor
    public FirmwareImageHeader(BlueFwUpdateActivity blueFwUpdateActivity, FirmwareImageHeader ignored) {
        this(blueFwUpdateActivity);
    }
}
