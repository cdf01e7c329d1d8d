/*
 * A timer task that posts message 10 to the service's uiHandler on each run. It first removes any
 * pending 10, so missed runs do not pile up as queued sync requests.
 */
package unnamed;

import com.lanvavik.sz80net.zlblewristband.serv.API17And18ParentService;

import java.util.TimerTask;

public class PeriodicSyncTask extends TimerTask
{
	final API17And18ParentService service;

	private PeriodicSyncTask(API17And18ParentService service) {
		this.service = service;
	}

	public PeriodicSyncTask(API17And18ParentService service, PeriodicSyncTask ignored) {
		this(service);
	}

	@Override
	public void run()
	{
		service.uiHandler.removeMessages(10);
		service.uiHandler.sendEmptyMessage(10);
	}
}
