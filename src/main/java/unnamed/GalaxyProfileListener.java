/*
 * Tracks the Bluetooth profile proxy for API17GalaxyService. When the GATT proxy connects, it is
 * stored as service.gatt and the service's callback is registered with it. When the profile
 * disconnects, the app is unregistered and service.gatt is cleared; the connect threads check that
 * field before connecting.
 */
package unnamed;

import android.bluetooth.BluetoothProfile;

import com.lanvavik.sz80net.zlblewristband.serv.API17GalaxyService;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;

/**
 * Слушатель профилей GalaxyService
 */
public class GalaxyProfileListener implements BluetoothProfile.ServiceListener
{
	final API17GalaxyService service;
	/**
	 * Создаёт нового слушателя профиля
	 * @param service родительский сервис
	 */
	public GalaxyProfileListener(API17GalaxyService service){
		this.service=service;
	}

	@Override
	public void onServiceConnected(int profileType, BluetoothProfile proxy)
	{
		if(proxy!=null)
		{
			// Proxies for other profile types are ignored.
			if(profileType==BluetoothProfile.GATT)
			{
				Log2.log("onServiceConnectedproxy != null");
				service.gatt=(BluetoothGatt) proxy;
				service.gatt.registerApp(API17GalaxyService.getGattCallback(service));
			}
		}
		else
			Log2.log("代理对象为空");
	}

	@Override
	public void onServiceDisconnected(int profile)
	{
		Log2.log("onServiceDisconnected");
		if(service.gatt!=null)
		{
			service.gatt.unregisterApp();
			service.gatt=null;
		}
	}
};
