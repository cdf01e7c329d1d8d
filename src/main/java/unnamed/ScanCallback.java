/*
 * Receives BLE scan results. While MyApp.isReconnecting is set, it looks for the device whose
 * address matches the saved band address. On a match it stores the device, cancels both timers,
 * stops the scan and sends message 13 to the service handler. Outside reconnecting, every result,
 * repeats included, goes to the client handler as message 3.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.sz80net.zlblewristband.serv.API18Service;

public class ScanCallback implements BluetoothAdapter.LeScanCallback {
	final API18Service service;

	public ScanCallback(API18Service service) {
		this.service = service;
	}

	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord/*蓝牙广播的原始数据*/) {
		Log2.log("device.getAddress()" + device.getAddress() + MyApp.isReconnecting);
		if (MyApp.isReconnecting){/*自动搜索*/

			// MyApp.myInfo and its macAddress must be non-null whenever reconnecting is set, or
			// this throws.
			String macFromMyDevice = MyApp.myInfo.macAddress;
			if (macFromMyDevice.equals(device.getAddress())) {
				Log2.log("找到了我的设备...");
				service.device = device;
				service.mode = 0;
				if (service.scanTimer != null) {
					service.scanTimer.cancel();
					service.scanTimer = null;
				}
				if (API18Service.reconnectTimer != null) {
					API18Service.reconnectTimer.cancel();
					API18Service.reconnectTimer = null;
				}
				// The timers are cleared before the scan stops, so neither can restart the search
				// once the device is found.
				service.setScanning(false);
				service.serviceHandler.sendEmptyMessage(13);
			}
		}else{
			service.clientHandler.sendMessage(this.service.clientHandler.obtainMessage(3, device));
		}
	}
}
