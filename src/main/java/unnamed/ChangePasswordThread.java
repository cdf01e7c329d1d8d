/*
 * Sends a password change to the server on a background thread and hands the reply to the
 * activity's presenter handler. The request carries the account from MyApp.myInfo and the new
 * password after PasswordEncryptor.encrypt. When MyApp.avatarPath is non-empty, that file is
 * attached as a "file" part. The result arrives as message 100, and any exception, including a
 * null myInfo, posts -1 instead.
 */
package unnamed;

import android.text.TextUtils;

import com.lanvavik.one.activity.ChangePassWordActivity;
import com.lanvavik.one.activity.MyApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChangePasswordThread extends Thread {
    final ChangePassWordActivity activity;

    public ChangePasswordThread(ChangePassWordActivity activity){
        this.activity = activity;
    }

    @Override
    public void run(){
        try {
            FormFilePart part = TextUtils.isEmpty(MyApp.avatarPath) ? null : new FormFilePart(new File(MyApp.avatarPath), "file", "image/gif");
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "changePassword");
            params.put("accountNumber", MyApp.myInfo.accountNumber);
            params.put("password", PasswordEncryptor.encrypt(ChangePassWordActivity.getNewPassword(activity)));
            ChangePassWordActivity.getPresenter(activity).sendMessage(
                    ChangePassWordActivity.getPresenter(activity).obtainMessage(100, HttpUtils.uploadFile(params, part, "changePassword")));
        } catch (Exception e){
            ChangePassWordActivity.getPresenter(activity).sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }
}
