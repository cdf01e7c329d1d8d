package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.ScrollView;

import com.lanvavik.one.activity.MyGoalOneActivity;

/**
 * Handles scroll requests for the user info page.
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

                // Message 23 scrolls the user info view to its bottom. All other codes are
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
