/*
 * Runs a single GATT connect call for one given device on its own thread, and does nothing when
 * the service holds no GATT proxy.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import com.lanvavik.sz80net.zlblewristband.serv.API17GalaxyService;

public class ConnectThread extends Thread
{
	final API17GalaxyService service;
	private final BluetoothDevice device;
	public ConnectThread(API17GalaxyService service,BluetoothDevice device)
	{
		this.service=service;
		this.device=device;
	}
	@Override
	public void run()
	{
		if(service.gatt!=null){
			Log2.log((service.gatt==null)+"");
			service.gatt.connect(device, false);
		}
	}
}
