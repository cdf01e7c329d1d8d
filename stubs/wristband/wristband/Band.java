/*
 * Stand-in for the wristband (advertised as "LANVAVIK One"), a Bluetooth LE device these machines
 * lack. It lives inside Robolectric next to the app, on Robolectric's Bluetooth shadows: while on
 * and not linked it advertises to the phone's LE scans every 500 ms; it takes connectGatt and
 * reports the link (the GATT side is the shadow BandGatt); it offers service fff0 (notify fff3 with
 * its 2902 descriptor, write fff4), decodes every frame written to fff4 (7E, length, type, sequence,
 * payload, CRC-16/MODBUS high byte first) and answers from its own state with notifications on fff3
 * framed the same way (shared notes/ble-link.md §3.3-3.5): acks (type 8), its 12-byte id (7), its
 * firmware version (21), sync-ready (13), one minute record (6) per request from its per-day table,
 * the keep-alive answer (FB) and the acks of the resource and image transfer (each packet acked,
 * then at a file's last packet 5 if it holds every packet of it, else 6; a whole image makes the
 * version its prepare frame carried, unless -1, the current one). Told {1,0} it drops the
 * link and comes back as "<name> Boot", same MAC, with only the OAD service f000ffc0 (§3.6): it takes
 * the image header written to f000ffc1 and the numbered 16-byte blocks written to f000ffc2 into
 * oadImage, and once every block is in it restarts from that image, in normal mode again.
 * Replies are posted to the main looper, once per request. What it was told is kept in the public
 * fields below for tests and runs to read.
 */
package wristband;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

public class Band {
	static final UUID SERVICE = uuid("fff0"), NOTIFY = uuid("fff3"), WRITE = uuid("fff4"), CCCD = uuid("2902"),
			OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
			IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000"),
			BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
	/** The bands in range, by MAC; cleared after each test (BandGatt.reset). */
	static final Map<String, Band> bands = new ConcurrentHashMap<>();

	public final String name;
	public final byte[] id;
	public final BluetoothDevice device;
	/** Firmware version as the type-21 answer gives it, big-endian; each byte at most 200. */
	public volatile int version = 0x01020304;
	/** Minutes by day: minute index 0..1439 -> {kind (1 walk, 2 sleep, 3 run), count}. */
	public final Map<LocalDate, int[][]> days = new ConcurrentHashMap<>();

	// What the app told it, in order.
	public final List<int[]> times = new CopyOnWriteArrayList<>();       // {12}: yy, MM, dd, HH, mm, ss
	public final List<int[]> heights = new CopyOnWriteArrayList<>();     // {3,cm}: the 7 stride values
	public final List<int[]> alarms = new CopyOnWriteArrayList<>();      // {4,...}: h, m, flags per alarm
	public final List<int[]> vibrations = new CopyOnWriteArrayList<>();  // {24}: the 10 counts
	public final List<Integer> alerts = new CopyOnWriteArrayList<>();    // {0,k}: k
	public final List<Integer> modes = new CopyOnWriteArrayList<>();     // {254,n}: n
	public final List<Integer> clearScreens = new CopyOnWriteArrayList<>(); // {23,n}: n
	public final List<byte[]> oadWrites = new CopyOnWriteArrayList<>();  // boot mode: f000ffc1/ffc2 writes
	public volatile byte[] oadImage;                                      // boot mode: the image the blocks built
	public final ByteArrayOutputStream resource = new ByteArrayOutputStream(), image = new ByteArrayOutputStream();
	public volatile int keepAlives, badFrames;
	/** Busy or fading out of range: the link stays up but what the phone writes is lost. */
	public volatile boolean unreachable;

	volatile boolean on = true, boot, notifying;
	volatile BluetoothGatt link;
	private final Handler main = new Handler(Looper.getMainLooper());
	private int sequence, nextPacket, nextBlock, imageVersion = -1;

	/** A band in range and on: name as advertised, MAC address, 12-byte id as 24 hex digits. */
	public Band(String name, String mac, String idHex) {
		this.name = name;
		id = new byte[12];
		for (int i = 0; i < 12; i++) {
			id[i] = (byte) Integer.parseInt(idHex.substring(2 * i, 2 * i + 2), 16);
		}
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::connect);
		bands.put(mac, this);
		main.post(new Runnable() {
			public void run() {
				if (gone()) {
					return;
				}
				if (on && link == null) {
					byte[] n = device.getName().getBytes();
					byte[] record = new byte[n.length + 5];
					record[0] = 2; record[1] = 1; record[2] = 6; record[3] = (byte) (n.length + 1); record[4] = 9;
					System.arraycopy(n, 0, record, 5, n.length);
					for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter())
							.getLeScanCallbacks().toArray(new BluetoothAdapter.LeScanCallback[0])) {
						scan.onLeScan(device, -60, record);
					}
				}
				main.postDelayed(this, 500);
			}
		});
	}

	/** Left behind by an earlier test: it no longer acts. */
	private boolean gone() {
		return bands.get(device.getAddress()) != this;
	}

	public int[][] day(int year, int month, int dayOfMonth) {
		return days.computeIfAbsent(LocalDate.of(year, month, dayOfMonth), d -> new int[1440][2]);
	}

	public boolean linked() {
		return link != null;
	}

	/** Out of range or switched off: the link drops and it no longer advertises or answers. */
	public void powerOff() {
		on = false;
		dropLink(8);
	}

	public void powerOn() {
		on = true;
	}

	/** Restarts in boot mode: drops the link, comes back as "<name> Boot" with only the OAD service. */
	public void switchToBoot() {
		boot = true;
		shadowOf(device).setName(name + " Boot");
		dropLink(19);
	}

	/** The link ends from the band's side (status 8: out of range, 19: ended by the band). */
	public void dropLink(int status) {
		BluetoothGatt gatt = link;
		link = null;
		if (gatt != null) {
			main.post(() -> {
				if (!gone() && !((BandGatt) Shadow.extract(gatt)).isClosed()) {
					callback(gatt).onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
				}
			});
		}
	}

	/**
	 * The phone asks for a link (connectGatt or connect()): taken once the band is on and free,
	 * tried every 500 ms; after 30 s the phone's stack gives up with status 133.
	 */
	boolean connect(BluetoothGatt gatt) {
		attempt(gatt, 60);
		return true;
	}

	private void attempt(BluetoothGatt gatt, int tries) {
		main.postDelayed(() -> {
			BandGatt shadow = Shadow.extract(gatt);
			if (gone() || shadow.isClosed() || link == gatt) {
				return;
			}
			if (on && link == null) {
				link = gatt;
				notifying = false;
				shadow.offer(boot ? service(OAD, IDENTIFY, BLOCK) : service(SERVICE, NOTIFY, WRITE));
				callback(gatt).onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
			} else if (tries > 1) {
				attempt(gatt, tries - 1);
			} else {
				callback(gatt).onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
			}
		}, 500);
	}

	/** The phone dropped the link (disconnect or close); the callback is lost once it is closed. */
	void hangUp(BluetoothGatt gatt) {
		if (link == gatt) {
			dropLink(BluetoothGatt.GATT_SUCCESS);
		}
	}

	void written(UUID uuid, byte[] value) {
		if (unreachable) {
			return;
		}
		if (uuid.equals(WRITE)) {
			received(value);
		} else if (uuid.equals(IDENTIFY) || uuid.equals(BLOCK)) {
			oadWrites.add(value);
			oad(uuid, value);
		}
	}

	/**
	 * Boot mode (§3.6): a 12-byte identify write is the new image's header (version LE16, length in
	 * 4-byte words LE16, uid, two more LE16 values); a block write is its number LE16 and the 16
	 * bytes at 16 x number, taken in order. With the last block in, the band restarts from the image.
	 */
	private synchronized void oad(UUID uuid, byte[] v) {
		if (uuid.equals(IDENTIFY) && v.length == 12) {
			oadImage = new byte[((v[2] & 0xff) | (v[3] & 0xff) << 8) * 4];
			nextBlock = 0;
		} else if (uuid.equals(BLOCK) && oadImage != null && v.length == 18
				&& ((v[0] & 0xff) | (v[1] & 0xff) << 8) == nextBlock) {
			System.arraycopy(v, 2, oadImage, 16 * nextBlock, 16);
			if (++nextBlock == oadImage.length / 16) {
				boot = false;
				shadowOf(device).setName(name);
				dropLink(19);
			}
		}
	}

	private synchronized void received(byte[] f) {
		int n = f.length;
		if (n < 6 || (f[0] & 0xff) != 0x7E || (f[1] & 0xff) != n - 1
				|| crc(f, n - 2) != ((f[n - 2] & 0xff) << 8 | (f[n - 1] & 0xff))) {
			badFrames++;
			return;
		}
		int type = f[2] & 0xff;
		int[] p = new int[n - 6];
		for (int i = 0; i < p.length; i++) {
			p[i] = f[4 + i] & 0xff;
		}
		switch (type) {
			case 0: // alert k (4: asks for the id), then the time
				alerts.add(p[0]);
				if (p[0] == 4) {
					int[] answer = new int[12];
					for (int i = 0; i < 12; i++) {
						answer[i] = id[i];
					}
					reply(7, answer);
				}
				break;
			case 1: // 00 00000001: switch to boot mode; 02/01 + version: resource/image transfer ready
				if (p[0] == 0) {
					switchToBoot();
				} else {
					(p[0] == 2 ? resource : image).reset();
					if (p[0] == 1) {
						imageVersion = p[1] << 24 | p[2] << 16 | p[3] << 8 | p[4];
					}
					nextPacket = 1;
					reply(8, 1, 4);
				}
				break;
			case 19: // resource packet / image packet: total << 12 | index, then up to 11 bytes
			case 5: {
				int total = (p[0] << 16 | p[1] << 8 | p[2]) >> 12, index = (p[1] << 8 | p[2]) & 0xfff;
				if (index == nextPacket) {
					(type == 19 ? resource : image).write(f, 7, n - 9);
					nextPacket++;
				}
				reply(8, 1, 1);
				if (index == total) { // the file's end: whole, or packets missing
					if (type == 5 && nextPacket > total && imageVersion != -1) {
						version = imageVersion;
					}
					reply(8, 1, nextPacket > total ? 5 : 6);
				}
				break;
			}
			case 2: { // minute request: yy MM dd index
				int minute = p[3] << 8 | p[4];
				int[] record = minute < 1440 ? day(2000 + p[0], p[1], p[2])[minute] : new int[2];
				reply(6, p[0], p[1], p[2], p[3], p[4], record[0], record[1] >> 8, record[1]);
				break;
			}
			case 13: // 00: prepare a sync (answer 02, ready); 01: sync finished
				if (p[0] == 0) {
					reply(13, 2);
				}
				break;
			case 20:
				reply(21, version >>> 24, version >> 16, version >> 8, version);
				break;
			case 0xFC:
				keepAlives++;
				reply(0xFB);
				break;
			case 12: // the rest are acked: 8, type, 1
				times.add(p);
				reply(8, type, 1);
				break;
			case 3:
				heights.add(p);
				reply(8, type, 1);
				break;
			case 4:
				alarms.add(Arrays.copyOfRange(p, 1, p.length));
				reply(8, type, 1);
				break;
			case 24:
				vibrations.add(p);
				reply(8, type, 1);
				break;
			case 23:
				clearScreens.add(p[0]);
				reply(8, type, 1);
				break;
			case 254:
				modes.add(p[0]);
				reply(8, type, 1);
				break;
		}
	}

	private synchronized void reply(int type, int... payload) {
		byte[] f = new byte[payload.length + 6];
		f[0] = 0x7E;
		f[1] = (byte) (f.length - 1);
		f[2] = (byte) type;
		f[3] = (byte) sequence;
		sequence = (sequence + 1) % 127;
		for (int i = 0; i < payload.length; i++) {
			f[4 + i] = (byte) payload[i];
		}
		int crc = crc(f, f.length - 2);
		f[f.length - 2] = (byte) (crc >> 8);
		f[f.length - 1] = (byte) crc;
		BluetoothGatt gatt = link;
		main.postDelayed(() -> {
			if (!gone() && gatt != null && link == gatt && notifying) {
				BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
				notify.setValue(f);
				callback(gatt).onCharacteristicChanged(gatt, notify);
			}
		}, type == 6 ? 0 : 20); // minute records come at once: a day's sync asks for 1440 of them
	}

	/** CRC-16/MODBUS (reflected 0xA001, start 0xFFFF) over bytes 1..end-1 of a frame. */
	public static int crc(byte[] frame, int end) {
		int crc = 0xFFFF;
		for (int i = 1; i < end; i++) {
			crc ^= frame[i] & 0xff;
			for (int k = 0; k < 8; k++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
		}
		return crc;
	}

	private static BluetoothGattService service(UUID uuid, UUID notify, UUID write) {
		BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic first = new BluetoothGattCharacteristic(notify,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		first.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(first);
		service.addCharacteristic(new BluetoothGattCharacteristic(write,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		return service;
	}

	private static android.bluetooth.BluetoothGattCallback callback(BluetoothGatt gatt) {
		return ((BandGatt) Shadow.extract(gatt)).getGattCallback();
	}

	private static UUID uuid(String short16) {
		return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
	}
}
