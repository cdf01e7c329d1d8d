/*
 * Calls animateBar on its fragment when message 0 arrives; SleepDayFragment posts that message
 * from onResume and removes it in onPause and onDestroy.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class SleepDayHandler extends Handler {

	final SleepDayFragment fragment;

	SleepDayHandler(SleepDayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			this.fragment.animateBar();
			break;

		default:
			break;
		}
	}
}
