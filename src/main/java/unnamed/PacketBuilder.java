/*
 * Builds the band's packets as int arrays laid out as length, type, sequence number, then payload,
 * and PacketCodec.buildFrame turns each into framed bytes. The first value is always the array
 * length plus 2, so it counts the two CRC bytes but not the header byte: buildSleep's five values
 * carry 7. Every builder takes a new sequence number, so a packet that is built but not sent still
 * uses one. Values cast to byte may be negative, and buildFrame's mask of 255 restores them.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;

/**
 * 构建蓝牙通信包
 */
public class PacketBuilder {
    /**
     * The array is fixed at 9, so the payload may have at most six values; more throws, and fewer
     * leave trailing zeros.
     */
    public static byte[] buildTimeSync() {
        int[] payload = PayloadSource.getPayload();
        int offset = 0;
        int count = payload.length;
        int[] data = new int[9];
        data[offset++] = 11;
        data[offset++] = MessageType.MSG_TIME.getCode();
        data[offset++] = SequenceCounter.next();
        int i = 0;
        while (i < count) {
            data[offset] = payload[i];
            i++;
            offset++;
        }
        return PacketCodec.buildFrame(data);
    }

    /**
     * Sized from the payload, so a five-value payload gives an array of 9 and a first value of 11.
     */
    public static byte[] buildNotify(int kind) {
        int[] payload = PayloadSource.getPayload();
        int offset = 0;
        int count = payload.length;
        int[] data = new int[(payload.length + 4)];
        data[offset++] = data.length + 2;
        data[offset++] = MessageType.MSG_NOTIFY.getCode();
        data[offset++] = SequenceCounter.next();
        // The caller's kind comes before the shared payload.
        data[offset++] = kind;
        int i = 0;
        while (i < count) {
            data[offset] = payload[i];
            i++;
            offset++;
        }
        return PacketCodec.buildFrame(data);
    }

    /**
     * start and end are each sent as one byte, with only their low 8 bits kept.
     */
    public static byte[] buildSleep(int start, int end) {
        return PacketCodec.buildFrame(new int[]{7, MessageType.MSG_SLEEP.getCode(), SequenceCounter.next(), start, end});
    }

    /**
     * year is sent as year minus 2000, so it fits one byte.
     */
    public static byte[] buildSync(int year, int month, int day, int minute) {
        // minute is sent as two bytes, high byte first: 300 gives 1 and 44.
        return PacketCodec.buildFrame(new int[]{10, MessageType.MSG_SYNC.getCode(), SequenceCounter.next(), year - 2000, month, day, (byte) ((minute >> 8) & 255), (byte) (minute & 255)});
    }

    public static byte[] buildFilePacket(int packetCount, int packetIndex, byte[] chunk, int fileType) {
        int length = chunk.length + 6;
        int[] data = new int[length];
        int offset = 0;
        data[offset++] = length + 2;
        // The type byte comes from the fileType parameter, not from the enum.
        data[offset++] = fileType;
        data[offset++] = SequenceCounter.next();
        // packetCount is shifted left 12 bits and packetIndex added, then sent as three bytes, high
        // byte first. Count 2 with index 5 gives 8197, sent as 0, 32, 5. An index of 4096 or more
        // carries into the count bits.
        int startAddress = (packetCount << 12) + packetIndex;
        data[offset++] = (byte) ((startAddress >> 16) & 255);
        data[offset++] = (byte) ((startAddress >> 8) & 255);
        data[offset++] = (byte) (startAddress & 255);
        int i = 0;
        while (i < chunk.length) {
            // Chunk bytes are signed, so 0xFF is stored as -1 and becomes 255 again in the frame.
            data[offset] = chunk[i];
            i++;
            offset++;
        }
        return PacketCodec.buildFrame(data);
    }

    public static byte[] buildAlarms(int[] command) {
        int length = command.length + 3;
        int[] data = new int[length];
        data[0] = length + 2;
        data[1] = MessageType.MSG_ALARM.getCode();
        data[2] = SequenceCounter.next();
        // Slot 3 holds command.length / 3, so 9 values give 3. command[0] is not copied;
        // slots 4 onward take command[1] onward. An empty array throws.
        data[3] = command.length / 3;
        // Starts at 1, so the final slot of data is command[command.length - 1].
        for (int i = 1; i < command.length; i++) {
            data[i + 3] = command[i];
        }
        return PacketCodec.buildFrame(data);
    }

    /**
     * Type 20 with four zero payload bytes.
     */
    public static byte[] buildVersionRequest() {
        return PacketCodec.buildFrame(new int[]{9, 20, SequenceCounter.next(), 0, 0, 0, 0});
    }

    /**
     * Type 13 with one state byte.
     */
    public static byte[] buildSyncState(int state) {
        return PacketCodec.buildFrame(new int[]{6, 13, SequenceCounter.next(), state});
    }

    /**
     * A version such as 258 goes out as 0, 0, 1, 2.
     */
    public static byte[] buildUpgradePrepare(int target, int version) {
        // version is sent as four bytes, high byte first.
        return PacketCodec.buildFrame(new int[]{10, MessageType.MSG_UPDATE.getCode(), SequenceCounter.next(), target, (byte) ((version >> 24) & 255), (byte) ((version >> 16) & 255), (byte) ((version >> 8) & 255), (byte) (version & 255)});
    }

    /**
     * Type 24 with ten vibration counts in fixed order, each cut to its low byte.
     */
    public static byte[] buildVibrationConfig() {
        return PacketCodec.buildFrame(new int[]{15, 24, SequenceCounter.next(), (MyApp.customSetting.vibrationNumber_phone) & 255, (MyApp.customSetting.vibrationNumber_EMS) & 255, (MyApp.customSetting.vibrationNumber_mail) & 255, (MyApp.customSetting.vibrationNumber_schedule) & 255, (MyApp.customSetting.vibrationNumber_lowPowe) & 255, (MyApp.customSetting.vibrationNumber_breakOff) & 255, (MyApp.customSetting.vibrationNumber_weiXin) & 255, (MyApp.customSetting.vibrationNumber_qq) & 255, (MyApp.customSetting.vibrationNumber_clock) & 255, (MyApp.customSetting.vibrationNumber_Normal) & 255});
    }

    /**
     * Heights at or above about 328 overflow 255 in the 0.78 slots.
     */
    public static byte[] buildUserProfile(int height) {
        // Seven values scaled from height and truncated: 100 gives 30, 30, 40, 55, 78, 78,
        // 78. Results above 255 keep only their low byte.
        return PacketCodec.buildFrame(new int[]{
                12, MessageType.MSG_USER.getCode(), SequenceCounter.next(),
                (int) (height * 0.3),/*1*/
                (int) (height * 0.3),/*2*/
                (int) (height * 0.4),/*3*/
                (int) (height * 0.55),/*4*/
                (int) (height * 0.78),/*5*/
                (int) (height * 0.78),/*6*/
                (int) (height * 0.78)/*7*/
        });
    }

    /**
     * Type 254 with one mode byte.
     */
    public static byte[] buildModeSwitch(int mode) {
        return PacketCodec.buildFrame(new int[]{6, 254, SequenceCounter.next(), mode});
    }

    /**
     * Type 0x17 with one value byte, masked before framing.
     */
    public static byte[] buildClearScreen(int value) {
        return PacketCodec.buildFrame(new int[]{
                6,
                0x17,
                SequenceCounter.next(),
                value & 0xFF
        });
    }
}
