/*
 * Timer task that resends a command to the bracelet up to 5 times. On the sixth run it sends
 * message 9 and cancels itself, so the timer runs it no more.
 */
package unnamed;

import android.os.Handler;

import com.lanvavik.one.activity.MyApp;

import java.util.TimerTask;

class SingleRetryTimerTask extends TimerTask {

	private final Handler handler;
	private final BleServiceProxy connector;
	private final int[] values;

	/**
	 * Runs that were spent trying; a run with no bound device also counts.
	 */
	int attempts = 0;

	SingleRetryTimerTask(Handler handler, BleServiceProxy connector, int[] values) {
		super();
		this.handler = handler;
		this.connector = connector;
		this.values = values;
	}

	@Override
	public void run() {

		if (attempts < 5) {
			attempts++;
			// With no device bound, message 13 is sent and an attempt is still used.
			if (!MyApp.deviceBound) {
				handler.sendMessage(handler.obtainMessage(13));
			} else {
				connector.setHandler(handler);
				// 重试
				connector.sendData(values);
			}
		} else {
			// 若果重试5次后，还是没有反应，推送一个信息，停止该定时器，不在继续往下执行
			handler.sendMessage(handler.obtainMessage(9));
			// cancel stops later runs of this task only; other tasks on the same Timer go on.
			this.cancel();
		}
	}
}
