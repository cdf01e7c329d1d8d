/*
 * Watches phone call state and, when a call starts ringing, sends a command to the Bluetooth
 * device unless a quiet period blocks it. Other states are only logged and passed on to the
 * superclass.
 */
package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.broadcast.PhoneBroadcastReceiver;

import java.util.Calendar;

public class CallStateListener extends PhoneStateListener {

	final PhoneBroadcastReceiver receiver;

	public CallStateListener(PhoneBroadcastReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		Log2.log("state=" + state + ",incomingNumber=" + incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			// Returns before the quiet-period checks while preferences or the controller are not
			// set; this also skips the superclass call at the end.
			if (MyApp.prefs == null || MyApp.bluetoothController == null) {
				return;
			}
			Calendar curCalendar = Calendar.getInstance();
			int hour = curCalendar.get(Calendar.HOUR_OF_DAY);
			int minute = curCalendar.get(Calendar.MINUTE);
			// Minutes since midnight; e.g. 08:30 gives 8 * 60 + 30 = 510.
			int curTime = hour * 60 + minute;
			String quietPeriodOne = MyApp.prefs.getString("noti_one", "");
			String quietPeriodTwo = MyApp.prefs.getString("noti_two", "");
			// A refusal from either period stops the ring alert here.
			if (!PhoneBroadcastReceiver.checkAlertAllowed(receiver, quietPeriodOne, curTime)
					|| !PhoneBroadcastReceiver.checkAlertAllowed(receiver, quietPeriodTwo, curTime)) {
				return;
			}

			boolean isSend = MyApp.prefs.getBoolean("alarm1", true);
			Log2.log("MyApp.tooth=" + MyApp.bluetoothController + ",MyApp.mainSwitch=" + MyApp.syncEnabled + ",isSend=" + isSend);
			// Sends {0, 0} only when sync is off and "alarm1" is enabled, which defaults to true
			// when unset.
			if (MyApp.bluetoothController != null && !MyApp.syncEnabled && isSend) {
				MyApp.bluetoothController.sendData(new int[] { 0, 0 });
			}

			break;
		default:
			break;
		}

		super.onCallStateChanged(state, incomingNumber);
	}

}
