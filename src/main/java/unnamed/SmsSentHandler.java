/*
 * Handles message code 1299 by printing a line to standard output, and ignores every other code.
 * It keeps the SMS receiver it was built with, but the code shown here never reads it.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.broadcast.SMSBroadcastReceiver;

public class SmsSentHandler extends Handler {
	final SMSBroadcastReceiver receiver;

	public SmsSentHandler(SMSBroadcastReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1299:
			// This console print is the only effect of code 1299.
			System.out.println("----已发送短信提醒---");
			break;

		default:
			break;
		}
	}

}
