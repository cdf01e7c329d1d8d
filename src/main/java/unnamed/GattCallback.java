package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.sz80net.zlblewristband.serv.API18Service;

import java.util.Arrays;
import java.util.Locale;

/**
 * Forwards GATT events to the service. Every read, write, notification, descriptor and discovery
 * callback clears service.gattBusy, whatever the status.
 */
public class GattCallback extends BluetoothGattCallback {
	final API18Service service;

	public GattCallback(API18Service service) {
		this.service = service;
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// The packet is handed over while gattBusy is still set. It is cleared only after
		// onPacketReceived returns.
		service.onPacketReceived(characteristic.getValue());
		service.gattBusy = false;
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		Log2.log("version = " + Arrays.toString(characteristic.getValue()));
		String s = "";
		for (byte data : characteristic.getValue()) {
			s = s + String.format(Locale.US, "%c", data & 0xff);
			Log2.log("value = " + s);
		}
		// Reads the value as a string from offset 1. Log2.log discards everything, so in effect
		// this callback only clears gattBusy.
		Log2.log("version = " + characteristic.getStringValue(1));
		service.gattBusy = false;
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		service.gattBusy = false;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		Log2.log("回调onConnectionStateChange->status:%s;newState:%s;MyApp.isDis:%s;MyApp.isAuto:%s", status, newState, MyApp.manualDisconnect, MyApp.isReconnecting);
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			service.gattBusy = false;
			// Connected with a failure status: message 35 follows in 80 ms and message 13 in 120
			// ms. Any pending copy is removed first, so repeated callbacks leave one of each
			// queued.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				service.serviceHandler.removeMessages(35);
				service.serviceHandler.sendEmptyMessageDelayed(35, 80);
				service.serviceHandler.removeMessages(13);
				service.serviceHandler.sendEmptyMessageDelayed(13, 120);
			} else {
				// On success isReconnecting and manualDisconnect are cleared, so the next
				// disconnect reconnects and can start the reconnect timer again.
				service.mode = 0;
				service.gattBusy = false;
				MyApp.deviceBound = true;
				MyApp.isReconnecting = false;
				MyApp.manualDisconnect = false;
				// Without bluetoothSupported the choice rests on servicesDiscovered, which onServicesDiscovered
				// sets: 22 if servicesDiscovered, 21 if not.
				if (!MyApp.bluetoothSupported) {
					if (!service.servicesDiscovered) {
						service.serviceHandler.sendEmptyMessage(21);
					} else {
						service.serviceHandler.sendEmptyMessage(22);
					}
				} else {
					service.serviceHandler.sendEmptyMessage(21);
					if (service.bleUpgrading) {
						// bootTimer must be non-null whenever bleUpgrading is set. The boot service
						// and the OAD screen (29) come after discovery, in setUpServices.
						service.bootTimer.cancel();
						service.bootTimer = null;
						service.bleUpgrading = false;
					}
					if (MyApp.mainHandler != null) {
						MyApp.mainHandler.sendEmptyMessage(14);
					}
					if (API18Service.reconnectTimer != null) {
						API18Service.reconnectTimer.cancel();
						API18Service.reconnectTimer = null;
					}
				}
			}
		} else {
			// Any state other than connected counts as a disconnect. With manualDisconnect set, nothing is
			// rescheduled.
			MyApp.deviceBound = false;
			if (!MyApp.manualDisconnect) {
				if (MyApp.bluetoothSupported) {
					Log2.log("已绑定，但连接断开，调用了自动连接,MyApp.isAut=" + MyApp.isReconnecting);
					if (MyApp.mainHandler != null) {
						MyApp.mainHandler.sendEmptyMessage(13);
					}
					if (MyApp.serviceHandler != null) {
						MyApp.serviceHandler.sendEmptyMessage(13);
					}
					service.serviceHandler.removeMessages(35);
					service.serviceHandler.sendEmptyMessageDelayed(35, 80);
					service.serviceHandler.removeMessages(13);
					service.serviceHandler.sendEmptyMessageDelayed(13, 120);
					// Starts the reconnect timer once per disconnect, until a successful connection
					// clears isReconnecting.
					if (!MyApp.isReconnecting) {
						MyApp.isReconnecting = true;
						service.startReconnectTimer(2);
					}
				} else {
					service.serviceHandler.removeMessages(35);
					service.serviceHandler.sendEmptyMessageDelayed(35, 80);
					service.serviceHandler.removeMessages(13);
					service.serviceHandler.sendEmptyMessageDelayed(13, 120);
				}
			}
		}
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		Log2.log("onDescriptorRead===>");
		service.gattBusy = false;
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		Log2.log("onDescriptorWrite===>");
		service.gattBusy = false;
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		super.onReadRemoteRssi(gatt, rssi, status);
	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		super.onReliableWriteCompleted(gatt, status);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		Log2.log("回调onServicesDiscovered()->status:%s", status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log2.log("成功发现服务...");
			service.servicesDiscovered = true;
			if (MyApp.bluetoothSupported) {
				service.serviceHandler.sendEmptyMessage(22);
			} else {
				service.serviceHandler.sendEmptyMessage(36);
			}
		} else {
			Log2.log("发现服务失败...");
			service.servicesDiscovered = false;
		}
		service.gattBusy = false;
	}

}
