/*
 * Background thread that looks up the saved sleep goal for the current account through
 * HttpUtils.postForm under targetSleepingSearch. The reply is posted to the client handler as
 * message 50, distinct from the save reply's 100.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.MyGoalTwoActivity;

import java.util.HashMap;
import java.util.Map;

public class MyGoalTwoSearchThread extends Thread {
	
	final MyGoalTwoActivity activity;
	
	public MyGoalTwoSearchThread(MyGoalTwoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();        	
		params.put("type", "targetSleepingSearch");
		params.put("accountNumber", MyApp.myInfo.accountNumber);
		MyGoalTwoActivity.getClient(activity).sendMessage(MyGoalTwoActivity.getClient(activity).obtainMessage(
				50, HttpUtils.postForm(params, "targetSleepingSearch")));

	}

}
