package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class GalaxyConnection implements ServiceConnection {
	final GalaxyServiceProxy owner;

	GalaxyConnection(GalaxyServiceProxy owner) {
		this.owner = owner;
	}

	public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
		Log2.log("service已打开", new Object[0]);
		// The binder must be a GalaxyBinder; any other IBinder throws ClassCastException.
		this.owner.service = ((GalaxyBinder) paramIBinder).getService();
	}

	public void onServiceDisconnected(ComponentName paramComponentName) {
		// Cleared so that the proxy's next call runs openService again.
		this.owner.service = null;
		Log2.log("service连接断开", new Object[0]);
	}
}
