/*
 * Background thread for MyGoalTwoActivity that, when the user's image URL is non-empty, posts the
 * cached image to the activity's client handler as message 49. A null or empty URL sends nothing.
 */
package unnamed;

import android.text.TextUtils;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.MyGoalTwoActivity;

public class MyGoalTwoImageThread extends Thread {
	
	final MyGoalTwoActivity activity;
	
	public MyGoalTwoImageThread(MyGoalTwoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if(!TextUtils.isEmpty(MyApp.myInfo.imageUrl)){
            MyGoalTwoActivity.getClient(activity).sendMessage(MyGoalTwoActivity.getClient(activity).obtainMessage(
                    49, HttpUtils.getCachedImage(MyApp.myInfo.imageUrl)));

        }
	}
	
}
