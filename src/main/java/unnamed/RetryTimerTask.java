/*
 * Timer task that resends a command to the bracelet, at most 5 times. Each run either reports that
 * no device is bound or resends the values. After five runs it reports by mode on every later run.
 */
package unnamed;

import android.os.Handler;

import com.lanvavik.one.activity.MyApp;

import java.util.TimerTask;

class RetryTimerTask extends TimerTask {

	private final Handler handler;
	private final BleServiceProxy connector;
	private final int[] values;
	private final int mode;
	/**
	 * Counts runs that were spent trying; a run where no device is bound still uses up one
	 * attempt.
	 */
	int attempts = 0;

	RetryTimerTask(Handler handler, BleServiceProxy connector, int[] values, int mode) {
		super();
		this.handler = handler;
		this.connector = connector;
		this.values = values;
		this.mode = mode;
	}

	@Override
	public void run() {

		if (attempts < 5) {
			attempts++;
			// With no device bound, message 13 is sent instead of the data.
			if (!MyApp.deviceBound) {
				handler.sendMessage(handler.obtainMessage(13));
			} else {
				// Points the connector's replies at this handler before each resend.
				connector.setHandler(handler);
				// 重试
				connector.sendData(values);
			}
		} else {
			// 重试5次后还是没有反应，按模式推送一个信息
			switch (mode) {
				// Mode 1 sends message 9 and mode 2 sends message 34; any other mode sends
				// nothing. The task does not cancel itself here, so each later run sends the
				// message again.
				case 1: {
					handler.sendMessage(handler.obtainMessage(9));
					break;
				}
				case 2: {
					handler.sendMessage(handler.obtainMessage(34));
					break;
				}
			}
		}
	}
}
