/*
 * Copies the saved openid and access token into LoginActivity's current values, starts
 * authorization and then dismisses the dialog. Both values are set before startAuthorization runs,
 * and the dialog closes only after that call returns.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanvavik.one.activity.LoginActivity;

public class LoginConfirmClickListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    public LoginConfirmClickListener(LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        LoginActivity.setOpenId(this.activity, LoginActivity.getSavedOpenId(this.activity));
        LoginActivity.setAccessToken(this.activity, LoginActivity.getSavedAccessToken(this.activity));
        this.activity.startAuthorization();
        dialog.dismiss();
    }
}
