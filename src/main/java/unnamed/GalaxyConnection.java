/*
 * Binding callbacks for GalaxyServiceProxy: they store the service taken from the GalaxyBinder on
 * connect and clear it on disconnect, so later proxy calls turn into openService again.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class GalaxyConnection implements ServiceConnection {
	final GalaxyServiceProxy owner;

	GalaxyConnection(GalaxyServiceProxy owner) {
		this.owner = owner;
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		Log2.log("service已打开");
		this.owner.service = ((GalaxyBinder) binder).getService();
	}

	public void onServiceDisconnected(ComponentName name) {
		this.owner.service = null;
		Log2.log("service连接断开");
	}
}
