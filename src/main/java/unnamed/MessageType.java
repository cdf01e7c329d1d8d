/*
 * Lists message kinds, each tied to a fixed integer code returned by getCode. The codes skip 9 and
 * 10.
 */
package unnamed;

public enum MessageType {
    MSG_NOTIFY(0),
    MSG_UPDATE(1),
    MSG_SYNC(2),
    MSG_USER(3),
    MSG_ALARM(4),
    MSG_UPDATE_DATA(5),
    MSG_SYNC_DATA(6),
    MSG_DEVICE_ID(7),
    MSG_STATUE(8),
    MSG_SLEEP(11),
    MSG_TIME(12),
    ;

    MessageType(int friendlyCode)
    {
        code = friendlyCode;
    }

    public int getCode()
    {
        return code;
    }

    private int code;
}
