/*
 * Background thread that sends the exercise goal (steps, kilometers and calories) plus the account
 * number as URL-encoded fields through HttpUtils.postUrlEncoded under targetSports. The reply is
 * posted to the activity's requester handler as message 100.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.MyGoalOneActivity;

import java.util.HashMap;
import java.util.Map;

public class MyGoalOneSaveThread extends Thread {

	final MyGoalOneActivity activity;

	public MyGoalOneSaveThread(MyGoalOneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Every value is sent as a string; numbers go through String.valueOf, so 8000 steps
		// becomes "8000".
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "targetSports");
		params.put("stepsNumber",
				String.valueOf(MyGoalOneActivity.getSteps(activity)));
		params.put("kilometerNumber",
				String.valueOf(MyGoalOneActivity.getMileage(activity)));
		params.put("calories",
				String.valueOf(MyGoalOneActivity.getCalories(activity)));
		params.put("accountNumber", MyApp.myInfo.accountNumber);
		MyGoalOneActivity.getRequester(activity).sendMessage(
				MyGoalOneActivity.getRequester(activity).obtainMessage(
						100,
						HttpUtils.postUrlEncoded(params, "targetSports")));

	}

}
