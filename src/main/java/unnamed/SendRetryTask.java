/*
 * A timer task that resends one message to the band through the service, up to five times, then
 * gives up and cancels itself. On giving up it resets packetIndex and reports the failure to the
 * MyApp handlers.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.sz80net.zlblewristband.serv.API17And18ParentService;

import java.util.Arrays;
import java.util.TimerTask;

public class SendRetryTask extends TimerTask
{
	final API17And18ParentService service;
	int sentCount;
	byte[] message;
	int type;

	public SendRetryTask(API17And18ParentService service, byte[] message, int type)
	{
		this.service=service;
		this.message=message;
		this.type=type;
	}

	@Override
	public void run()
	{
		// sentCount starts at 0, so runs one to five each send, and the sixth run takes the
		// give-up branch.
		if (sentCount<5)
		{
			sentCount++;
			Log2.log("发送升级和同步消息 = "+Arrays.toString(message));
			service.sendBytes(message);
		}
		else
		{
			service.packetIndex=0;
			// Type 2 reports 0x1a. Every other type reports 0x0c, saves the pending day's data
			// as it stands, then clears MyApp.dataArray.
			if (type==2)
			{
				Log2.log("升级消息中断");
				if (MyApp.mainHandler!=null)
					MyApp.mainHandler.sendEmptyMessage(0x1a);
			}
			else
			{
				Log2.log("同步消息中断");
				if (MyApp.mainHandler!=null)
					MyApp.mainHandler.sendEmptyMessage(0x0c);
				if (MyApp.serviceHandler!=null)
					MyApp.serviceHandler.sendEmptyMessage(0x0c);
                API17And18ParentService.startSave(service, MyApp.dataArray, MyApp.syncYear, MyApp.syncMonth, MyApp.syncDay, false);
				MyApp.dataArray=null;
			}
			this.cancel();
		}
	}
}
