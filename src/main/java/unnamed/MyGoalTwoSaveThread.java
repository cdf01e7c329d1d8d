/*
 * Background thread that sends the sleep goal through HttpUtils.postUrlEncoded under
 * targetSleeping. The start time and the interval are each built as two-digit hour:minute text
 * from the activity's getters and sent with the account number. The reply is posted to the client
 * handler as message 100.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.MyGoalTwoActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MyGoalTwoSaveThread extends Thread {
	
	final MyGoalTwoActivity activity;
	
	public MyGoalTwoSaveThread(MyGoalTwoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "targetSleeping");
        // Locale.US keeps the digits ASCII whatever the device language is; hour 22 and minute 5
        // give "22:05".
        String startTime = String.format(
                Locale.US, "%02d:%02d", MyGoalTwoActivity.getTimerHour(activity), MyGoalTwoActivity.getTimerMin(activity));
        // The interval uses the same pattern, so 8 hours and 30 minutes becomes "08:30"; a value
        // of 100 or more prints with more than two digits.
        String timeInterval = String.format(
                Locale.US, "%02d:%02d", MyGoalTwoActivity.getLengthHour(activity), MyGoalTwoActivity.getLengthMin(activity));
        params.put("timeInterval", timeInterval);
        params.put("startTime", startTime);
        params.put("accountNumber", MyApp.myInfo.accountNumber);
        MyGoalTwoActivity.getClient(activity).sendMessage(MyGoalTwoActivity.getClient(activity).obtainMessage(
                100, HttpUtils.postUrlEncoded(params, "targetSleeping")));

    }

}
