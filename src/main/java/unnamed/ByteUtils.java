/*
 * Splits an int into its low and high bytes and joins two bytes back into an unsigned value from 0
 * to 65535.
 */
package unnamed;

public class ByteUtils {

    public static byte lowByte(int value) {
        return (byte)(value & 0xFF);
    }

    public static int bytesToUnsignedShort(byte high, byte low)
    {
      return (low & 0xFF) + ((high & 0xFF) << 8);
    }
    public static byte highByte(int value)
    {
      return (byte)(value >> 8);
    }
}
