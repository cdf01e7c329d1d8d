/*
 * Sends the account-binding request on a background thread. It reads the stored openid into the
 * activity and collects the email, product number and encrypted password. It attaches the avatar
 * file if a path is set, uploads everything as one request and posts the server reply to the
 * presenter as message 100.
 */
package unnamed;

import android.text.TextUtils;

import com.lanvavik.one.activity.BindUserActivity;
import com.lanvavik.one.activity.MyApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BindUserRequestThread extends Thread {
    final BindUserActivity activity;

    public BindUserRequestThread(BindUserActivity activity) {
        this.activity = activity;
    }

    /**
     * Any exception (no connection to the server, an unreadable reply) posts -1, as a failed
     * request does.
     */
    @Override
    public void run() {
        FormFilePart filePart = null;
        try {
            if (!TextUtils.isEmpty(MyApp.avatarPath)) {
                // With no avatar path, filePart stays null and the request is sent without a file.
                filePart = new FormFilePart(new File(MyApp.avatarPath), "file", "image/gif");
            }
            Map reqMap = new HashMap<>();
            // A missing openid becomes an empty string; it is stored on the activity, then read
            // back below.
            BindUserActivity.setAccount(this.activity, MyApp.prefs.getString("openid", ""));
            reqMap.put("type", "bindUserInfo");
            reqMap.put("openId", BindUserActivity.getAccount(this.activity));
            reqMap.put("accountNumber", BindUserActivity.getEmail(this.activity));
            // The password is encrypted before it goes into the request.
            reqMap.put("password", PasswordEncryptor.encrypt(BindUserActivity.getPassword(this.activity)));
            reqMap.put("productNumber", BindUserActivity.getProductNumber(this.activity));
            BindUserActivity.getPresenter(this.activity).sendMessage(BindUserActivity.getPresenter(this.activity).obtainMessage(100, HttpUtils.uploadFile(reqMap, filePart, "bindUserInfo")));
        } catch (Exception e) {
            BindUserActivity.getPresenter(this.activity).sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }
}
