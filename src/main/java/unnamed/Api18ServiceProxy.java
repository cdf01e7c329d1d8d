/*
 * Runs the BLE service through a normal start plus bind, and gets the adapter from the system
 * BluetoothManager. Binding finishes later in Api18Connection, which sets service.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;

import com.lanvavik.sz80net.zlblewristband.serv.API18Service;

public class Api18ServiceProxy extends BleServiceProxy {
	ServiceConnection serviceConnection = new Api18Connection(this);
	/**
	 * Stays null with the no-argument constructor, so getAdapter and openService need the Context
	 * constructor.
	 */
	private Context context;

	public Api18ServiceProxy() {
	}

	public Api18ServiceProxy(Context context) {
		this.context = context;
	}

	public BluetoothAdapter getAdapter() {
		BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
		// The toast only warns: the adapter is still returned when the BLE feature is missing.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Log2.showToast(context, "不支持BLE设备");
		}
		return bluetoothManager.getAdapter();
	}

	public void openService() {
		Log2.log("18openService");
		Intent intent = new Intent(this.context, API18Service.class);
		// The service is started before binding, so under Android's rules it keeps running after
		// the connection is unbound.
		this.context.startService(intent);
		this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

}
