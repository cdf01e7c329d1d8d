/*
 * Runs loadData on its fragment when message 0 arrives, and DayInfoFragment posts that message
 * from onActivityCreated. Other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class DayInfoHandler extends Handler {

	final DayInfoFragment dayInfo;

	DayInfoHandler(DayInfoFragment dayInfo) {
		this.dayInfo = dayInfo;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			this.dayInfo.loadData();
			break;

		default:
			break;
		}
	}
}
