package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.ScrollView;

import com.lanvavik.one.activity.MyGoalOneActivity;

/**
 * Handles scroll requests for the exercise goal page (its scroll view has the id user_info_scroll).
 */
public class MyGoalOneScrollHandler extends Handler {
	
	final MyGoalOneActivity activity;
	
	public MyGoalOneScrollHandler(MyGoalOneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

                switch (msg.what) {

                // Message 23 scrolls the page to its bottom. All other codes are
                // ignored.
                case 23:
                	MyGoalOneActivity.getUserInfoScroll(activity).fullScroll(
                            ScrollView.FOCUS_DOWN);
                    break;

                default:
                    break;
                }
        }
		
}
