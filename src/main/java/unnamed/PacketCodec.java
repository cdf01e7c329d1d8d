/*
 * Frames packets for the band and also offers a separate hex-string CRC tool. buildFrame puts the
 * start byte 126 first, then the low byte of each value, then a 16-bit CRC, high byte first. That
 * CRC runs 4 bits at a time through crcTable, starting from 65535. crc16Hex is separate: it is
 * bit-by-bit over hex text and is not used by buildFrame.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 蓝牙的CRC编码包
 */
public class PacketCodec {
    /**
     * Filled in the static block; entry 0 keeps its default of 0.
     */
    private static final int[] crcTable = new int[16];
    private static final int[] reservedValues = new int[]{12, 0, 0, 0, 20, 1, 5, 20, 52, 21};

    public static byte hexDigitValue(char c) {
        // Handles upper-case digits only, which is why hexToBytes upper-cases its input first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String crc16Hex(int order, String hex) {
        //将十六进制转化成字节数组
        byte[] data = hexToBytes(hex);
        //设置初始值 0x0;0xFFFF;0x1D0F
        int start = 0X0;
        // Any order besides 1, 2 or 3 keeps the initial value 0.
        switch (order) {
            case 1:
                start = 0x0;
                break;
            case 2:
                start = 0xFFFF;
                break;
            case 3:
                start = 0x1D0F;
                break;
        }
        //多项式 0xA001
        int POLY = 0xA001;
        int crc = start;//初始值
        for (byte b : data) {//遍历字节
            for (int i = 0; i < 8; i++) {//遍历字节中的每一个位
                //取出当前crc的第15位
                boolean crcBit = ((crc >> 15) & 1) == 1;
                //取出当前数据的其中1个位
                boolean dataBit = ((b >> (7 - i)) & 1) == 1;
                //crc向左移动1位
                crc <<= 1;
                //两个位不相等（异或）时异或多项式
                if (crcBit ^ dataBit) {
                    crc ^= POLY;
                }
            }
        }
        //结果取低16位
        crc &= 0xffff;
        // Gives lower-case hex with no leading zeros, so a CRC of 0x00A1 comes back as "a1".
        return Integer.toHexString(crc);
    }

    public static byte[] hexToBytes(String hex) {
        // A null or empty string gives null, and crc16Hex's loop over that result throws.
        if (TextUtils.isEmpty(hex)) {
            return null;
        }
        hex = hex.toUpperCase();
        //每两个十六进制字符组成一个字节
        int length = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            //合并高4位 和 低4位
            bytes[i] = (byte) ((hexDigitValue(hexChars[(i * 2) + 0]) << 4) | hexDigitValue(hexChars[(i * 2) + 1]));
        }
        return bytes;
    }

    /**生成带CRC校验的蓝牙通信包*/
    public static byte[] buildFrame(int[] data) {
        // The CRC covers only the data values, not the 126 start byte.
        int check = crc(data);
        byte[] frame = new byte[(data.length + 3)];
        frame[0] = (byte) 126;
        for (int i = 0; i < data.length; i++) {
            frame[i + 1] = (byte) (data[i] & 255);
        }
        frame[(data.length + 1)] = (byte) ((check >> 8) & 255);
        frame[(data.length + 2)] = (byte) (check & 255);
        return frame;
    }

    private static int crc(int[] data) {
        int accumulator = 65535;
        for (int curr : data) {
            // Only the low 8 bits matter: the two table lookups use the low nibble and then the
            // next one.
            curr = (short) curr;
            // The accumulator stays within 16 bits, because shifting right by 4 and then XORing a
            // table entry under 65536 cannot go higher.
            int byte1 = crcTable[(accumulator ^ curr) & 15] ^ (accumulator >> 4);
            byte1 = crcTable[((curr >> 4) ^ byte1) & 15] ^ (byte1 >> 4);
            accumulator = byte1;
        }
        System.out.println("crc:" + accumulator);
        return accumulator;
    }

    static {
        crcTable[1] = 52225;
        crcTable[2] = 55297;
        crcTable[3] = 5120;
        crcTable[4] = 61441;
        crcTable[5] = 15360;
        crcTable[6] = 10240;
        crcTable[7] = 58369;
        crcTable[8] = 40961;
        crcTable[9] = 27648;
        crcTable[10] = 30720;
        crcTable[11] = 46081;
        crcTable[12] = 20480;
        crcTable[13] = 39937;
        crcTable[14] = 34817;
        crcTable[15] = 17408;
    }

}
