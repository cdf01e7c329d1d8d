/*
 * Sends the stored openid and access token as a "loginQQ" form from a background thread. The reply
 * goes to LoginActivity's login helper handler as message 101. An exception here is only printed
 * and no message is posted, unlike the -1 that the other login threads send.
 */
package unnamed;

import com.lanvavik.one.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class QqLoginThread extends Thread {
    final LoginActivity activity;

    public QqLoginThread(LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void run(){
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "loginQQ");
            params.put("openid", LoginActivity.getOpenId(this.activity));
            params.put("access_token", LoginActivity.getAccessToken(this.activity));
            LoginActivity.getLoginHelper(this.activity).sendMessage(
                    LoginActivity.getLoginHelper(this.activity).obtainMessage(101, HttpUtils.postForm(params, "loginQQ")));
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
