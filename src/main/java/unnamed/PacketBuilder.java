package unnamed;

import com.lanvavik.one.activity.MyApp;

/**
 * 构建蓝牙通信包
 */
public class PacketBuilder {
    /**
     * In every packet the first entry is the entry count plus 2 for the CRC bytes, and the third
     * is the next sequence number. Here 9 entries give 11. The payload may hold at most 6 values;
     * with fewer, the remaining slots stay 0.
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

    public static byte[] buildNotify(int unread) {
        int[] payload = PayloadSource.getPayload();
        int offset = 0;
        int count = payload.length;
        int[] data = new int[(payload.length + 4)];
        data[offset++] = data.length + 2;
        data[offset++] = MessageType.MSG_NOTIFY.getCode();
        data[offset++] = SequenceCounter.next();
        data[offset++] = unread;
        int i = 0;
        while (i < count) {
            data[offset] = payload[i];
            i++;
            offset++;
        }
        return PacketCodec.buildFrame(data);
    }

    public static byte[] buildSleep(int start, int end) {
        return PacketCodec.buildFrame(new int[]{7, MessageType.MSG_SLEEP.getCode(), SequenceCounter.next(), start, end});
    }

    public static byte[] buildSync(int year, int month, int day, int entryCount) {
        // entryCount is sent as two bytes, high byte first: 300 gives 1 and 44.
        return PacketCodec.buildFrame(new int[]{10, MessageType.MSG_SYNC.getCode(), SequenceCounter.next(), year - 2000, month, day, (byte) ((entryCount >> 8) & 255), (byte) (entryCount & 255)});
    }

    public static byte[] buildData(int entryIndex, int entryCount, byte[] parameters, int MessageType) {
        int length = parameters.length + 6;
        int[] data = new int[length];
        int offset = 0;
        data[offset++] = length + 2;
        // The type byte comes from the MessageType parameter, not from the enum.
        data[offset++] = MessageType;
        data[offset++] = SequenceCounter.next();
        // entryIndex is shifted left 12 bits and entryCount added, then sent as three bytes, high
        // byte first. Index 2 with count 5 gives 8197, sent as 0, 32, 5. A count of 4096 or more
        // carries into the index bits.
        int startAddress = (entryIndex << 12) + entryCount;
        data[offset++] = (byte) ((startAddress >> 16) & 255);
        data[offset++] = (byte) ((startAddress >> 8) & 255);
        data[offset++] = (byte) (startAddress & 255);
        int length2 = parameters.length;
        int i = 0;
        while (i < length2) {
            data[offset] = parameters[i];
            i++;
            offset++;
        }
        return PacketCodec.buildFrame(data);
    }

    public static byte[] buildRaw(int[] parameters) {
        int length = parameters.length + 3;
        int[] data = new int[length];
        data[0] = length + 2;
        data[1] = 4;
        data[2] = SequenceCounter.next();
        // Slot 3 holds parameters.length / 3, so 9 values give 3. parameters[0] is not copied;
        // slots 4 onward take parameters[1] onward. An empty array throws.
        data[3] = parameters.length / 3;
        for (int i = 1; i < parameters.length; i++) {
            data[i + 3] = parameters[i];
        }
        return PacketCodec.buildFrame(data);
    }

    public static byte[] buildReset() {
        return PacketCodec.buildFrame(new int[]{9, 20, SequenceCounter.next(), 0, 0, 0, 0});
    }

    public static byte[] buildVersionQuery(int entryIndex) {
        return PacketCodec.buildFrame(new int[]{6, 13, SequenceCounter.next(), entryIndex});
    }

    public static byte[] buildAlarmSetting(int index, int time) {
        // time is sent as four bytes, high byte first.
        return PacketCodec.buildFrame(new int[]{10, 1, SequenceCounter.next(), index, (byte) ((time >> 24) & 255), (byte) ((time >> 16) & 255), (byte) ((time >> 8) & 255), (byte) (time & 255)});
    }

    public static byte[] buildVibrationConfig() {
        // MyApp.customSetting must be set. Each count sends only its low byte.
        return PacketCodec.buildFrame(new int[]{15, 24, SequenceCounter.next(), (MyApp.customSetting.vibrationNumber_phone) & 255, (MyApp.customSetting.vibrationNumber_EMS) & 255, (MyApp.customSetting.vibrationNumber_mail) & 255, (MyApp.customSetting.vibrationNumber_schedule) & 255, (MyApp.customSetting.vibrationNumber_lowPowe) & 255, (MyApp.customSetting.vibrationNumber_breakOff) & 255, (MyApp.customSetting.vibrationNumber_weiXin) & 255, (MyApp.customSetting.vibrationNumber_qq) & 255, (MyApp.customSetting.vibrationNumber_clock) & 255, (MyApp.customSetting.vibrationNumber_Normal) & 255});
    }

    public static byte[] buildUserProfile(int mainHandValue) {
        // Seven values scaled from mainHandValue and truncated: 100 gives 30, 30, 40, 55, 78, 78,
        // 78. Results above 255 keep only their low byte.
        return PacketCodec.buildFrame(new int[]{
                12, MessageType.MSG_USER.getCode(), SequenceCounter.next(),
                (int) (mainHandValue * 0.3),/*1*/
                (int) (mainHandValue * 0.3),/*2*/
                (int) (mainHandValue * 0.4),/*3*/
                (int) (mainHandValue * 0.55),/*4*/
                (int) (mainHandValue * 0.78),/*5*/
                (int) (mainHandValue * 0.78),/*6*/
                (int) (mainHandValue * 0.78)/*7*/
        });
    }

    public static byte[] buildModeSwitch(int mode) {
        return PacketCodec.buildFrame(new int[]{6, 254, SequenceCounter.next(), mode});
    }

    public static byte[] buildBrightness(int value) {
        return PacketCodec.buildFrame(new int[]{
                6,
                0x17,
                SequenceCounter.next(),
                value & 0xFF
        });
    }
}
