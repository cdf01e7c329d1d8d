/*
 * Checks the frames PacketCodec and PacketBuilder build: a fixed first byte 0x7E, then a byte
 * equal to the frame length less one, and a two-byte CRC at the end.
 */
package com.lanvavik.sz80net.zlblewristband.serv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import unnamed.PacketBuilder;
import unnamed.PacketCodec;
import wristband.Band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The frames the BLE service writes: length and the CRC the band checks. */
@RunWith(RobolectricTestRunner.class)
public class API18ServiceTest {

	@Test
	public void framesCarryLengthAndTheCrcTheBandChecks() {
		// sync prepare with sequence 0: CRC-16/MODBUS over 06 0D 00 00 is 0x6F91, high byte first
		assertArrayEquals(new byte[]{0x7E, 0x06, 0x0D, 0x00, 0x00, 0x6F, (byte) 0x91}, PacketCodec.buildFrame(new int[]{6, 13, 0, 0}));
		for (byte[] frame : Arrays.asList(PacketBuilder.buildTimeSync(), PacketBuilder.buildNotify(4),
				PacketBuilder.buildUserProfile(175), PacketBuilder.buildVibrationConfig(), PacketBuilder.buildModeSwitch(2),
				PacketBuilder.buildFilePacket(3, 1, new byte[11], 19), PacketBuilder.buildAlarms(new int[]{4, 7, 30, 0x7f}))) {
			int n = frame.length;
			assertEquals(0x7E, frame[0]);
			assertEquals(n - 1, frame[1]);
			// Band.crc over all but the last two bytes must equal those two read high byte first;
			// & 0xff keeps the bytes' sign out of the int. In the frame above n is 7 and frame[1]
			// is 6.
			assertEquals(Band.crc(frame, n - 2), (frame[n - 2] & 0xff) << 8 | (frame[n - 1] & 0xff));
		}
	}
}
