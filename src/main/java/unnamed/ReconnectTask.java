package unnamed;

import com.lanvavik.sz80net.zlblewristband.serv.API17And18ParentService;

import java.util.Timer;
import java.util.TimerTask;

public class ReconnectTask extends TimerTask
{
	final API17And18ParentService service;
	public ReconnectTask(API17And18ParentService service,int mode)
	{
		this.service=service;
		this.mode=mode;
	}
	private int mode;

	@Override
	public void run()
	{
		// Once more than 60 attempts are counted, a 10 s scan timeout replaces any earlier one.
		// retryCount is not incremented here, so later runs repeat this branch until the count is
		// reset elsewhere.
		if (service.retryCount>60)
		{
			if (service.scanTimer!=null)
			{
				service.scanTimer.cancel();
				service.scanTimer=null;
			}
			service.scanTimer = new Timer();
			service.scanTimer.schedule(new ScanTimeoutTask(this), 10000);
			service.setScanning(true);
		}
		else
		{
			// Only mode 1 attempts a connection, but every mode counts an attempt.
			if (mode==1)
			{
				Log2.log("调用自动连接...");
				service.connect(service.device);
			}
			service.retryCount++;
		}
	}
}
