/*
 * Chooses the first step on the welcome screen from the intent's open id and the login and QQ
 * flags: it starts the login thread, shows the no-QQ prompt, or posts 1001 to the activity's
 * handler.
 */
package unnamed;

import com.lanvavik.one.activity.R;
import com.lanvavik.one.activity.WelcomeActivity;

/**
 * 欢迎界面启动任务
 */
public class WelcomeStartupTask implements Runnable {

    /**
     * 所属的Activity
     */
    final WelcomeActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public WelcomeStartupTask(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // No open id: sign in only when neither flag is set and the network is up; if the network
        // is down, show a toast and post 1001.
        if (WelcomeActivity.getIntentOpenId(activity) == null) {
            if (!WelcomeActivity.getIsLogin(activity) && !WelcomeActivity.getIsQQ(activity)) {
                if (!HttpUtils.isNetworkAvailable(activity)) {
                    // 没有网络时提示用户检查网络
                    AppUtils.showToast(activity, R.string.pleaseCheckNetwork);
                    activity.handler.sendEmptyMessage(1001);
                } else {
                    activity.startLoginThread();
                }
            } else {
                activity.handler.sendEmptyMessage(1001);
            }
        } else {
            // With an open id, the no-QQ prompt is shown only when not logged in; otherwise 1001
            // is posted.
            if (!WelcomeActivity.getIsLogin(activity)) {
                WelcomeActivity.showNoQQPrompt(activity);
            } else {
                activity.handler.sendEmptyMessage(1001);
            }
        }
    }
}
