/*
 * A timer task that, on each run, sends one fixed frame (built once by PacketCodec.buildFrame when
 * the task is created) to the band through the service, skipping the send while MyApp.syncEnabled
 * is set.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.sz80net.zlblewristband.serv.API17And18ParentService;

import java.util.Arrays;
import java.util.TimerTask;

/**
 * Задача для отправки периодического сигнала Bar Code
 */
public class BarCodeTask extends TimerTask
{
	final API17And18ParentService service;
	public BarCodeTask(API17And18ParentService service)
	{
		this.service=service;
	}
	byte[] barCode=PacketCodec.buildFrame(new int[]{0x09,0xfc,0x00,0x01,0x02,0x03,0x04});
	@Override
	public void run()
	{
		if(MyApp.syncEnabled)
			return;
		Log2.log("==>bar code:"+Arrays.toString(barCode));
		service.sendBytes(barCode);
	}

}
