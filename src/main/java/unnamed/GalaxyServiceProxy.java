/*
 * Proxy for the Galaxy BLE service, which uses the default adapter with no BLE feature check. It
 * starts and binds on a separate thread through ServiceStarter.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.lanvavik.sz80net.zlblewristband.serv.API17GalaxyService;

public class GalaxyServiceProxy extends BleServiceProxy {
	Context context;
	ServiceConnection serviceConnection = new GalaxyConnection(this);

	public GalaxyServiceProxy() {
	}

	public GalaxyServiceProxy(Context context) {
		this.context = context;
	}

	public BluetoothAdapter getAdapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	public void openService() {
		Log2.log("openService");
		Intent intent = new Intent(this.context, API17GalaxyService.class);
		// Each call while unbound creates a new thread, so repeated calls before binding start
		// more than one thread.
		new ServiceStarter(this, intent).start();
	}

}
