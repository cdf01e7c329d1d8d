/*
 * Worker thread that signs in with the stored email and password. It hands the outcome to
 * WelcomeActivity's handler, keeping the HTTP call off the main thread, which is why it must be
 * started with start() rather than run(). Either path ends in exactly one message: 100 with the
 * reply, or -1.
 */
package unnamed;

import com.lanvavik.one.activity.WelcomeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录线程
 */
public class WelcomeLoginThread extends Thread {
    /**
     * 所属的Activity
     */
    final WelcomeActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public WelcomeLoginThread(WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        try {
            // The form names the operation twice, as type here and as the endpoint argument of
            // postForm.
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "appUsersLogin");
            params.put("accountNumber", WelcomeActivity.getEmail(activity));
            // The prefs keep the password only as PasswordEncryptor's output, which is what this request sends.
            params.put("password", WelcomeActivity.getPassword(activity));
            // Message 100 carries postForm's return value unparsed as its obj; reading it is left
            // to the handler.
            WelcomeActivity.getWelcomeHelper(activity).sendMessage(
                    WelcomeActivity.getWelcomeHelper(activity).obtainMessage(
                            100,
                            HttpUtils.postForm(params, "appUsersLogin")));
        } catch (Exception e) {
            // An exception posts -1, as a failed request does, so the screen goes on to the login.
            WelcomeActivity.getWelcomeHelper(activity).sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }
}
