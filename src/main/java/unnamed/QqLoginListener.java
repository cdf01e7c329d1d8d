/*
 * Handles the IUiListener callbacks for LoginActivity. On completion it parses the response text
 * for openid and access_token, stores both in the activity and starts authorization. It then calls
 * onLoginResult, which does nothing here and is overridden by QqLoginSuccessListener. Cancel
 * dismisses and clears the progress dialog, and an error does the same and also shows a retry
 * toast.
 */
package unnamed;

import com.lanvavik.one.activity.LoginActivity;
import com.lanvavik.one.activity.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginListener implements IUiListener {
    final LoginActivity activity;

    /**
     * The constructor is package-private, so only classes in this package, such as
     * QqLoginSuccessListener, can create one directly.
     */
    QqLoginListener(LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCancel(){
        if (LoginActivity.getProgressDialog(this.activity) != null){
            LoginActivity.getProgressDialog(this.activity).dismiss();
            LoginActivity.setProgressDialog(this.activity, null);
        }
    }

    @Override
    public void onComplete(Object response){
        String openId, accessToken;
        try {
            // Both keys are required. If either is missing, the JSONException is printed and
            // authorization and the result hook are skipped.
            JSONObject json = new JSONObject(response.toString());
            openId = json.getString("openid");
            accessToken = json.getString("access_token");
            LoginActivity.setOpenId(this.activity, openId);
            LoginActivity.setAccessToken(this.activity, accessToken);
            this.activity.startAuthorization();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // This runs only when parsing succeeded. The cast requires the response to be a JSONObject.
        this.onLoginResult((JSONObject)response);
    }

    @Override
    public void onError(UiError error){
        if (LoginActivity.getProgressDialog(this.activity) != null){
            LoginActivity.getProgressDialog(this.activity).dismiss();
            LoginActivity.setProgressDialog(this.activity, null);
        }
        AppUtils.showToast(this.activity, R.string.qq_login_fail_again);
    }

    protected void onLoginResult(JSONObject result){
        return;
    }
}
