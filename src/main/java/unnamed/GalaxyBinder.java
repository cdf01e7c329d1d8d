/*
 * A Binder that hands the API17GalaxyService it was built with to clients that bind, through
 * getService.
 */
package unnamed;

import android.os.Binder;

import com.lanvavik.sz80net.zlblewristband.serv.API17GalaxyService;

public class GalaxyBinder extends Binder
{
	final API17GalaxyService service;
	public GalaxyBinder(API17GalaxyService service)
	{
		this.service=service;
	}
	public API17GalaxyService getService()
	{
		return service;
	}
}
