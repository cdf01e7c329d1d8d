/*
 * Holds the GATT UUIDs used to reach the band's services and characteristics. All but
 * oadServiceUuid use the Bluetooth base UUID. 0x2902 is the client characteristic configuration
 * descriptor, 0x180a Device Information, and 0x2a26 Firmware Revision String.
 */
package unnamed;

import java.util.UUID;

public class GattUuids {
	public final static UUID serviceUuid = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
			writeCharUuid = UUID
					.fromString("0000fff4-0000-1000-8000-00805f9b34fb"),
			clientConfigUuid = UUID
					.fromString("00002902-0000-1000-8000-00805f9b34fb"),
	notifyCharUuid = UUID
					.fromString("0000fff3-0000-1000-8000-00805f9b34fb"),
	deviceInfoServiceUuid = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
	oadServiceUuid = UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
	firmwareRevisionUuid = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
}
