/*
 * Uploads the edited profile on a background thread: it builds an appUsersUpdate form from the
 * activity's fields, adds an image part only when MyApp.avatarPath is set, and posts the
 * HttpUtils.uploadFile result as message 100 to the activity's helper handler.
 */
package unnamed;

import android.text.TextUtils;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.UserInfoActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 异步更新用户信息的线程
 */
public class UserInfoUpdateThread extends Thread {
    /**
     * 所属的Activity
     */
    final UserInfoActivity activity;

    public UserInfoUpdateThread(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            FormFilePart filePart = null;
            // The image part is added only when a local image path is set. Otherwise filePart is passed
            // as null.
            if (!TextUtils.isEmpty(MyApp.avatarPath)) {
                filePart = new FormFilePart(new File(MyApp.avatarPath), "file", "image/gif");
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "appUsersUpdate");
            // The account number comes from the stored MyApp.myInfo, not from the form, so the
            // request always targets the signed-in account.
            params.put("accountNumber", MyApp.myInfo.accountNumber);
            params.put("nickname", UserInfoActivity.getNickname(activity));
            // Height is in hundredths with two decimals, e.g. 175 gives "1.75".
            params
                    .put("height",
                            String.format(Locale.US, "%1.2f", UserInfoActivity.getHeight(activity) / 100.0));
            // Weight is rounded to a whole number here, e.g. 60.5 gives "61".
            params.put("bodyWeight", String.format(Locale.US, "%1.0f", UserInfoActivity.getWeight(activity) / 1.0));
            // The "age" field carries the birthday as year.month.day, zero padded to 4, 2 and 2
            // digits.
            params.put(
                    "age",
                    String.format(
                            Locale.US,
                            "%04d.%02d.%02d",
                            UserInfoActivity.getBirthYear(activity),
                            UserInfoActivity.getBirthMonth(activity),
                            UserInfoActivity.getBirthDay(activity)));
            // Concatenating with "" turns the sex value into its decimal string.
            params.put("sex", UserInfoActivity.getSex(activity) + "");
            params.put("heightType", "1");
            UserInfoActivity.getActivityHelper(activity).sendMessage(
                    UserInfoActivity.getActivityHelper(activity).obtainMessage(
                            100,
                            HttpUtils.uploadFile(params, filePart, "appUsersUpdate")));
        } catch (Exception e) {
            // Any failure posts -1, as a failed request does, so the spinner is closed.
            UserInfoActivity.getActivityHelper(activity).sendEmptyMessage(-1);
            // The stack trace is printed after -1 is posted, so the handler is told about the
            // failure first.
            e.printStackTrace();
        }
    }
}
