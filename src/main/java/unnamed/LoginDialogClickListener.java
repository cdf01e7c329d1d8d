/*
 * Replaces any open LoginActivity progress dialog with a new spinner showing the login_loading
 * string, then calls requestQQLogin. Dismissing and clearing the old dialog first leaves only one
 * spinner on screen. QqLoginListener dismisses and clears this same dialog on cancel or error.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanvavik.one.activity.LoginActivity;
import com.lanvavik.one.activity.R;

public class LoginDialogClickListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    public LoginDialogClickListener(LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        if (LoginActivity.getProgressDialog(this.activity) != null){
            LoginActivity.getProgressDialog(this.activity).dismiss();
            LoginActivity.setProgressDialog(this.activity, null);
        }
        LoginActivity.setProgressDialog(this.activity, AppUtils.createSpinnerDialog(this.activity, R.string.login_loading));
        LoginActivity.getProgressDialog(this.activity).show();
        LoginActivity.requestQQLogin(this.activity);
    }
}
