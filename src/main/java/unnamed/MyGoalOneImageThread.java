/*
 * Background thread that, when the user's image URL is non-empty, fetches the cached image through
 * HttpUtils and posts it to the activity's requester handler as message 49. A null or empty URL
 * sends nothing.
 */
package unnamed;

import android.text.TextUtils;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.MyGoalOneActivity;

public class MyGoalOneImageThread extends Thread {
	
	final MyGoalOneActivity activity;
	
	public MyGoalOneImageThread(MyGoalOneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if(!TextUtils.isEmpty(MyApp.myInfo.imageUrl)){
            MyGoalOneActivity.getRequester(activity).sendMessage(MyGoalOneActivity.getRequester(activity).obtainMessage(
                    49, HttpUtils.getCachedImage(MyApp.myInfo.imageUrl)));

        }
	}

}
