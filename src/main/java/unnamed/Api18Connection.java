/*
 * Binding callbacks for Api18ServiceProxy: they fill or clear the proxy's service field, and with
 * it every proxy call that checks for null.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanvavik.one.activity.MyApp;

class Api18Connection implements ServiceConnection {
	final Api18ServiceProxy owner;

	Api18Connection(Api18ServiceProxy owner) {
		this.owner = owner;
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder, or this cast throws.
		this.owner.service = ((ServiceBinder) binder).getService();
		// The checks run left to right, so macAddress is read only when myInfo is non-null; an
		// empty address skips the connect.
		if ((MyApp.myInfo != null) && (MyApp.myInfo.macAddress != null) && (MyApp.myInfo.macAddress.length() != 0)) {
			MyApp.bluetoothController.connectByAddress(MyApp.myInfo.macAddress);
		}
		Log2.log("service已打开");
	}

	public void onServiceDisconnected(ComponentName name) {
		this.owner.service = null;
		Log2.log("service连接断开");
	}
}
