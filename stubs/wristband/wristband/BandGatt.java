/*
 * Stand-in for the wristband's side of a GATT link (see Band): a Robolectric shadow of
 * BluetoothGatt, listed in robolectric.properties, that routes the phone's connect, disconnect,
 * close and writes to the band the link goes to. Discovery and the write callbacks are
 * Robolectric's own.
 */
package wristband;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;

@Implements(BluetoothGatt.class)
public class BandGatt extends ShadowBluetoothGatt {
	@RealObject private BluetoothGatt gatt;
	private BluetoothGattService offered;

	/** What discovery finds on this link: the band's one service, its first characteristic notifying. */
	void offer(BluetoothGattService service) {
		if (offered != null) {
			removeDiscoverableService(offered);
		}
		offered = service;
		addDiscoverableService(service);
		allowCharacteristicNotification(service.getCharacteristics().get(0));
	}

	private Band band() {
		Band band = Band.bands.get(gatt.getDevice().getAddress());
		return band != null && band.device == gatt.getDevice() ? band : null;
	}

	@Implementation
	protected boolean connect() {
		// Returns false when no band is registered for this exact device, whereas the real
		// BluetoothGatt.connect only hands the request to the system stack and does not check
		// whether the device is present.
		return band() != null && band().connect(gatt);
	}

	@Implementation
	protected void disconnect() {
		if (band() != null) {
			band().hangUp(gatt);
		}
	}

	@Implementation
	protected void close() {
		super.close();
		disconnect();
	}

	@Implementation
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		Band band = band();
		if (band == null || band.link != gatt || !super.writeCharacteristic(characteristic)) {
			return false;
		}
		band.written(characteristic.getUuid(), characteristic.getValue().clone());
		return true;
	}

	@Implementation
	protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
		Band band = band();
		if (band == null || band.link != gatt) {
			return false;
		}
		band.notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		return super.writeDescriptor(descriptor);
	}

	@Resetter
	public static void reset() {
		Band.bands.clear();
	}
}
