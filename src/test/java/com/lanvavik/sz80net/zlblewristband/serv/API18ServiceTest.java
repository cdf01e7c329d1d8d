package com.lanvavik.sz80net.zlblewristband.serv;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvavik.one.BandTests;
import com.lanvavik.one.activity.MyApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Api18ServiceProxy;
import unnamed.PacketBuilder;
import unnamed.PacketCodec;
import wristband.Band;

import static com.lanvavik.one.BandTests.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The BLE service under MyApp, the frames it writes and the band's replies reaching its code. */
@RunWith(RobolectricTestRunner.class)
public class API18ServiceTest {
	private Band a;
	private final List<Message> got = new ArrayList<>();
	private final Handler client = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		BandTests.start();
		a = new Band("LANVAVIK One", "C4:BE:84:00:02:0A", BandTests.newBandId());
	}

	private Message received(int what) {
		until("message " + what, () -> got.stream().anyMatch(m -> m.what == what));
		Message message = got.stream().filter(m -> m.what == what).findFirst().get();
		got.clear();
		return message;
	}

	@Test
	public void serviceAndProxyComeUpFromMyApp() {
		assertTrue(MyApp.bluetoothController instanceof Api18ServiceProxy);
		API17And18ParentService service = MyApp.bluetoothController.service;
		assertTrue(service instanceof API18Service);
		assertSame(service.uiHandler, MyApp.secondaryHandler);
		MyApp.bluetoothAdapter.enable();
		MyApp.bluetoothController.setHandler(client);
		MyApp.bluetoothController.setEnabled(true);
		assertSame(a.device, received(3).obj);
		MyApp.bluetoothController.setEnabled(false);
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void framesCarryLengthAndTheCrcTheBandChecks() {
		// sync prepare with sequence 0: CRC-16/MODBUS over 06 0D 00 00 is 0x6F91, high byte first
		assertArrayEquals(new byte[]{0x7E, 0x06, 0x0D, 0x00, 0x00, 0x6F, (byte) 0x91}, PacketCodec.buildFrame(new int[]{6, 13, 0, 0}));
		for (byte[] frame : Arrays.asList(PacketBuilder.buildTimeSync(), PacketBuilder.buildNotify(4),
				PacketBuilder.buildUserProfile(175), PacketBuilder.buildVibrationConfig(), PacketBuilder.buildModeSwitch(2),
				PacketBuilder.buildData(3, 1, new byte[11], 19), PacketBuilder.buildRaw(new int[]{4, 7, 30, 0x7f}))) {
			int n = frame.length;
			assertEquals(0x7E, frame[0]);
			assertEquals(n - 1, frame[1]);
			assertEquals(Band.crc(frame, n - 2), (frame[n - 2] & 0xff) << 8 | (frame[n - 1] & 0xff));
		}
	}

	@Test
	public void eachReplyReachesItsHandler() throws Exception {
		API17And18ParentService service = MyApp.bluetoothController.service;
		MyApp.bluetoothController.setHandler(client);
		MyApp.bluetoothController.connect(a.device);
		assertSame(a.device, received(4).obj);
		assertNotNull(service.keepAliveTimer);

		MyApp.bluetoothController.sendData(new int[]{0, 4});
		assertArrayEquals(a.id, Arrays.copyOfRange((byte[]) received(15).obj, 4, 16));
		MyApp.bluetoothController.sendData(new int[]{12});
		received(18);
		MyApp.bluetoothController.sendData(new int[]{20});
		assertArrayEquals(new byte[]{1, 2, 3, 4}, Arrays.copyOfRange((byte[]) received(33).obj, 4, 8));

		// a sync of today's minutes 600 and 601: sync-ready, then one record per request
		LocalDate today = LocalDate.now();
		a.day(today.getYear(), today.getMonthValue(), today.getDayOfMonth())[600] = new int[]{1, 42};
		a.day(today.getYear(), today.getMonthValue(), today.getDayOfMonth())[601] = new int[]{2, 700};
		MyApp.startDateIsToday = true;
		MyApp.syncYear = today.getYear();
		MyApp.syncMonth = today.getMonthValue();
		MyApp.syncDay = today.getDayOfMonth();
		MyApp.dayOfMonth = 600;
		MyApp.hourOfDay = 601;
		JSONArray minutes = MyApp.dataArray = new JSONArray();
		MyApp.bluetoothController.sendData(new int[]{13});
		until("two minutes", () -> minutes.length() == 2);
		JSONObject walk = minutes.getJSONObject(0), sleep = minutes.getJSONObject(1);
		assertEquals("600 1 42 601 2 700", walk.getInt("m") + " " + walk.getInt("f") + " " + walk.getInt("e") + " "
				+ sleep.getInt("m") + " " + sleep.getInt("f") + " " + sleep.getInt("e"));
		assertEquals(0, a.badFrames);
	}
}
