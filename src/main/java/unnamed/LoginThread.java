/*
 * Sends an "appUsersLogin" form from a background thread and hands the reply to the activity's
 * login helper handler. The account and password are added only when isQqLogin is false, so the
 * other path sends only the type key.
 */
package unnamed;

import com.lanvavik.one.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginThread extends Thread {
    final LoginActivity activity;

    public LoginThread(LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void run(){
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "appUsersLogin");
            if (!LoginActivity.isQqLogin(this.activity)){
                params.put("accountNumber", LoginActivity.getUsername(this.activity));
                // The password goes out only after PasswordEncryptor.encrypt, and an exception
                // thrown there also ends in message -1.
                params.put("password", PasswordEncryptor.encrypt(LoginActivity.getPassword(this.activity)));
            }
            // The reply posts as what=100; an exception posts -1, as a failed request does.
            LoginActivity.getLoginHelper(this.activity).sendMessage(
                    LoginActivity.getLoginHelper(this.activity).obtainMessage(100, HttpUtils.postForm(params, "appUsersLogin")));
        } catch (Exception e){
            LoginActivity.getLoginHelper(this.activity).sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }
}
