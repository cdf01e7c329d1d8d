/*
 * Receives Samsung GATT SDK callbacks for the band and turns them into state changes on
 * API17GalaxyService and MyApp, and into handler messages. Read, write, descriptor, notification,
 * discovery and connect callbacks clear service.gattBusy. While reconnecting, a scan result
 * matching the saved MAC triggers a direct connect. Otherwise the result goes to clientHandler.
 * Connection changes post codes to serviceHandler, whose cases decide the next step: disconnect,
 * delayed connect, discovery or service setup.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.sz80net.zlblewristband.serv.API17GalaxyService;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;

public class GalaxyGattCallback extends BluetoothGattCallback
{

	final API17GalaxyService service;
	public GalaxyGattCallback(API17GalaxyService service)
	{
		this.service=service;
	}
@Override
public void onAppRegistered(int status)
{
	Log2.log("回调onAppRegistered()...");
	super.onAppRegistered(status);
}
@Override
public void onScanResult(BluetoothDevice device,
						 int rssi, byte[] scanRecord)
{
	Log2.log("device.getAddress()"+device.getAddress());

	// The address is compared with the saved band's MAC only while reconnecting.
	if (MyApp.isReconnecting)
	{
		if(MyApp.myInfo.macAddress.equals(device.getAddress()))
		{
			Log2.log("找到了我的设备...");
			// On a match, the retry count, the scan-timeout timer and the static reconnect timer
			// are all reset, and scanning stops before the connect call.
			service.retryCount=0;
			if (service.scanTimer!=null)
			{
				service.scanTimer.cancel();
				service.scanTimer=null;
			}
			if (API17GalaxyService.reconnectTimer!=null)
			{
				API17GalaxyService.reconnectTimer.cancel();
				API17GalaxyService.reconnectTimer=null;
			}
			service.setScanning(false);
			// Blocks this callback thread for 500 ms between stopping the scan and connecting.
			Log2.sleep(500L);
			service.connect(device);
		}
	}else{
		// Message 3 carries the device as its obj.
		service.clientHandler.sendMessage(service.clientHandler.obtainMessage(3, device));
	}
}

@Override
public void onReadRemoteRssi(BluetoothDevice device, int rssi, int status)
{
	Log2.log("回调onReadRemoteRssi)...");
	super.onReadRemoteRssi(device, rssi, status);
}
@Override
public void onReliableWriteCompleted(BluetoothDevice device, int status)
{
	Log2.log("回调onReliableWriteCompleted()...");
	super.onReliableWriteCompleted(device, status);
}
@Override
public void onCharacteristicRead(
		BluetoothGattCharacteristic characteristic, int status)
{
	Log2.log("回调onCharacteristicRead...");
	service.gattBusy=false;
}
@Override
public void onCharacteristicWrite(
		BluetoothGattCharacteristic characteristic, int status)
{
	super.onCharacteristicWrite(characteristic, status);
	service.gattBusy=false;
}
@Override
public void onConnectionStateChange(BluetoothDevice device,
									int status,
									int newState)
{
	Log2.log("回调onConnectionStateChange->status:%s;newState:%s;isDis:%s",status,newState, MyApp.manualDisconnect);
	// Any newState other than STATE_CONNECTED, including the connecting and disconnecting states,
	// goes to the drop branch below.
	if (newState==BluetoothProfile.STATE_CONNECTED)
	{
		service.gattBusy=false;

		// A connected state with a failed status first asks for a disconnect (24), then for a
		// delayed reconnect (13).
		if (status!=BluetoothGatt.GATT_SUCCESS)
		{
			service.serviceHandler.sendEmptyMessage(24);
			service.serviceHandler.sendEmptyMessage(13);
		}
		else
		{
			service.retryCount=0;
			service.gattBusy=false;
			MyApp.deviceBound=true;
			MyApp.isReconnecting=false;
			MyApp.manualDisconnect=false;
			// Without bluetoothSupported, discovery (21) is requested only while
			// servicesDiscovered is false. Once it is set, 36 goes straight to setUpServices with
			// true.
			if(!MyApp.bluetoothSupported){
				if(!service.servicesDiscovered){
					service.serviceHandler.sendEmptyMessage(21);
				}else{
					service.serviceHandler.sendEmptyMessage(36);
				}
			} else{
				// With bluetoothSupported, 22 sets up services with false, and no discovery step
				// is requested.
				service.serviceHandler.sendEmptyMessage(22);

				// bootTimer must be non-null whenever bleUpgrading is set, because it is
				// cancelled without a null check.
				if (service.bleUpgrading)
				{
					service.bootTimer.cancel();
					service.bootTimer=null;
					// During an upgrade, the service matching oadServiceUuid is fetched, and
					// clientHandler is told with 0x1d.
					service.gattService=service.gatt.getService(device, GattUuids.oadServiceUuid);
					service.clientHandler.sendEmptyMessage(0x1d);
				}
				if (MyApp.mainHandler!=null)
					MyApp.mainHandler.sendEmptyMessage(0x0e);

				// Once connected, the static reconnect timer is cancelled and cleared so it stops
				// firing.
				if (API17GalaxyService.reconnectTimer!=null)
				{
					API17GalaxyService.reconnectTimer.cancel();
					API17GalaxyService.reconnectTimer=null;
				}
			}
		}
	}
	else
	{
		// deviceBound is cleared before the manualDisconnect check, so a user-requested disconnect
		// still records the lost binding.
		MyApp.deviceBound=false;
		if (MyApp.manualDisconnect)
			return;
		// With bluetoothSupported, 13 goes to both app-wide handlers and to this service's
		// handler. The reconnect timer starts only on the first drop, while isReconnecting is
		// still false, so repeated drops do not start more timers.
		if(MyApp.bluetoothSupported){
			Log2.log("已绑定，但连接断开，调用了自动连接");
			if (MyApp.mainHandler!=null)
				MyApp.mainHandler.sendEmptyMessage(13);
			if (MyApp.serviceHandler!=null)
				MyApp.serviceHandler.sendEmptyMessage(13);
			service.serviceHandler.sendEmptyMessage(13);
			if (!MyApp.isReconnecting) {
				MyApp.isReconnecting=true;
				service.serviceHandler.sendEmptyMessage(13);
				service.startReconnectTimer(1);
			}
		}else{
			service.serviceHandler.sendEmptyMessage(13);
		}

	}
}
@Override
public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status)
{
	Log2.log("回调onDescriptorRead()...");
	super.onDescriptorRead(descriptor, status);
	service.gattBusy=false;
}
@Override
public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status)
{
	Log2.log("回调onDescriptorWrite()...");
	super.onDescriptorWrite(descriptor, status);
	service.gattBusy=false;
}
@Override
public void onCharacteristicChanged(
		BluetoothGattCharacteristic characteristic)
{
	// The notified value is passed to onPacketReceived before gattBusy is cleared.
	service.onPacketReceived(characteristic.getValue());
	service.gattBusy=false;

}

@Override
public void onServicesDiscovered(BluetoothDevice device, int status)
{
	Log2.log("回调onServicesDiscovered()->status:%s",status);
	// Success sets servicesDiscovered, so later connects skip message 21, and it posts 36 to set
	// up services. Failure only clears the flag.
	if (status== BluetoothGatt.GATT_SUCCESS){
		Log2.log("成功发现服务...");
		service.servicesDiscovered=true;
		service.serviceHandler.sendEmptyMessage(36);
	}else {
		Log2.log("发现服务失败...");
		service.servicesDiscovered=false;
	}
	// gattBusy is cleared whatever the discovery status.
	service.gattBusy=false;

}
}
