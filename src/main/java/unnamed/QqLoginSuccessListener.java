/*
 * After the base class has stored the openid and token and started authorization, asks
 * LoginActivity to request the user's info.
 */
package unnamed;

import com.lanvavik.one.activity.LoginActivity;

import org.json.JSONObject;

public class QqLoginSuccessListener extends QqLoginListener {
    public QqLoginSuccessListener(LoginActivity activity){
        super(activity);
    }

    @Override
    protected void onLoginResult(JSONObject result){
        LoginActivity.requestUserInfo(this.activity);
    }
}
