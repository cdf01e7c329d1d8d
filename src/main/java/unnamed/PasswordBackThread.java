/*
 * Asks the server, from a background thread, to recover the password for one account with a
 * "getPasswordBack" form. The reply goes to LoginActivity's login helper handler. The account is
 * fixed at construction, and since a Thread starts only once, each request needs a new object.
 */
package unnamed;

import com.lanvavik.one.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class PasswordBackThread extends Thread {
    final LoginActivity activity;
    private final String account;

    public PasswordBackThread(LoginActivity activity, String account){
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void run(){
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "getPasswordBack");
            // The account is sent as given. The reply posts as what=10002; an exception posts -1,
            // as a failed request does.
            params.put("accountNumber", account);
            LoginActivity.getLoginHelper(this.activity).sendMessage(
                    LoginActivity.getLoginHelper(this.activity).obtainMessage(10002, HttpUtils.postForm(params, "getPasswordBack")));
        } catch (Exception e){
            LoginActivity.getLoginHelper(this.activity).sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }
}
