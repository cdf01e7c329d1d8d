package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.activity.WelcomeActivity;

/**
 * 欢迎界面的Handler
 */
public class WelcomeHandler extends Handler {
    /**
     * 所属的Activity
     */
    final WelcomeActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public WelcomeHandler(WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Each code routes to one screen: 1001 (not signed in) to login, 1002 to device search,
        // 1003 to login. Other codes are ignored.
        switch (msg.what) {
            case 1001:
                WelcomeActivity.goToLogin(activity);
                break;
            case 1002:
                WelcomeActivity.goToSearchDevice(activity);
                break;
            case 1003:
                WelcomeActivity.goToLogin(activity);
                break;
        }
    }
}
