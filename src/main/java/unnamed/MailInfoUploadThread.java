/*
 * Uploads the mail settings for the current account from a background thread as an
 * "addMailTableInfo" request. The reply goes to the activity's helper handler as message 100. An
 * empty email sends an empty account, password and host with port "0". Otherwise the password is
 * sent after cipher.encrypt.
 */
package unnamed;

import android.text.TextUtils;

import com.lanvavik.one.activity.MailActivity;
import com.lanvavik.one.activity.MyApp;

import java.util.HashMap;
import java.util.Map;

public class MailInfoUploadThread extends Thread {
    final MailActivity activity;

    public MailInfoUploadThread(MailActivity activity){
        this.activity = activity;
    }

    @Override
    public void run(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "addMailTableInfo");
        if (TextUtils.isEmpty(MailActivity.getEmail(this.activity))){
            params.put("mailAccount", "");
            params.put("mailPassword", "");
            params.put("imap", "");
            params.put("port", "0");
        } else {
            params.put("mailAccount", MailActivity.getEmail(this.activity));
            String encryptedPassword = "";
            // If encryption throws, the exception is printed and an empty password is sent along
            // with the rest of the settings.
            try {
                encryptedPassword = this.activity.cipher.encrypt(MailActivity.getPassword(this.activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("mailPassword", encryptedPassword);
            params.put("imap", MailActivity.getHost(this.activity));
            params.put("port", String.valueOf(MailActivity.getPort(this.activity)));
        }
        params.put("accountNumber", MyApp.myInfo.accountNumber);
        MailActivity.getHelper(this.activity).sendMessage(
                MailActivity.getHelper(this.activity).obtainMessage(100, HttpUtils.postUrlEncoded(params, "addMailTableInfo")));
    }
}
