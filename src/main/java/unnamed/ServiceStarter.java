/*
 * A one-shot thread that starts and binds the Galaxy service with the owner's context and
 * connection. The owner's context must be non-null, and the service arrives later through
 * GalaxyConnection.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

class ServiceStarter extends Thread {
	final GalaxyServiceProxy owner;
	private final Intent intent;

	ServiceStarter(GalaxyServiceProxy owner, Intent intent) {
		this.owner = owner;
		this.intent = intent;
	}

	public void run() {
		this.owner.context.startService(this.intent);
		this.owner.context.bindService(this.intent, this.owner.serviceConnection, Context.BIND_AUTO_CREATE);
	}

}
