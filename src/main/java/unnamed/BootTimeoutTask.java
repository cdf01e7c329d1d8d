/*
 * Links a java.util.Timer to the service: run is called on the Timer's own thread, and the service
 * passed in is the only state kept.
 */
package unnamed;

import com.lanvavik.sz80net.zlblewristband.serv.API17And18ParentService;

import java.util.TimerTask;

public class BootTimeoutTask extends TimerTask
{
	final API17And18ParentService service;
	public BootTimeoutTask(API17And18ParentService service)
	{
		this.service=service;
	}
	@Override
	public void run()
	{
		// It only posts 0x1a, and the work runs on the client handler's thread.
		service.clientHandler.sendEmptyMessage(0x1a);
	}
}
