/*
 * Background thread that requests the saved exercise goal for the current account through
 * HttpUtils.postForm and posts the reply to the requester handler as message 50. It logs the
 * account number first.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.MyGoalOneActivity;

import java.util.HashMap;
import java.util.Map;

public class MyGoalOneSearchThread extends Thread {
	
	final MyGoalOneActivity activity;
	
	public MyGoalOneSearchThread(MyGoalOneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();        	
		params.put("type", "targetSportsSearch");
		params.put("accountNumber", MyApp.myInfo.accountNumber);
		Log2.log("MyApp.info.accountNumber = "+MyApp.myInfo.accountNumber);
		// Code 50 tells this lookup reply apart from the save reply, which uses 100 on the same
		// handler.
		MyGoalOneActivity.getRequester(activity).sendMessage(MyGoalOneActivity.getRequester(activity).obtainMessage(
		
		50, HttpUtils.postForm(params, "targetSportsSearch")));

	}

}
