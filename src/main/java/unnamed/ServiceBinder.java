/*
 * A Binder that carries an API18Service reference. Api18Connection casts the bound IBinder to this
 * type to get the service object directly.
 */
package unnamed;

import android.os.Binder;

import com.lanvavik.sz80net.zlblewristband.serv.API18Service;

public class ServiceBinder extends Binder {
	final API18Service service;

	public ServiceBinder(API18Service service) {
		this.service = service;
	}

	public API18Service getService() {
		return this.service;
	}
}
