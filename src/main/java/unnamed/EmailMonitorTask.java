/*
 * A timer task that, on each run, calls AppUtils.checkMonitorEmail while email monitoring is on
 * and the stored address passes isValidEmail. Otherwise it cancels itself, so later runs stop.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.sz80net.zlblewristband.serv.API17And18ParentService;

import java.util.TimerTask;

/**
 * Периодическая задача мониторинга по email; отменяется, если мониторинг
 * выключен или адрес некорректен
 */
public class EmailMonitorTask extends TimerTask
{
	final API17And18ParentService service;
	public EmailMonitorTask(API17And18ParentService service)
	{
		this.service=service;
	}
	@Override
	public void run()
	{
		// Monitoring counts as on when the preference has never been written.
		boolean openMonitor=MyApp.prefs.getBoolean("monitor_open_email", true);
		String email=MyApp.prefs.getString("monitor_email", "");
		if(openMonitor&&AppUtils.isValidEmail(email))
			AppUtils.checkMonitorEmail();
		else
			this.cancel();
	}

}
