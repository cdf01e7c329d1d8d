/*
 * Handles messages about saving the user's profile on the UI thread. Codes 18, 9 and 13 each end a
 * pending save: they cancel the activity's timer and close its progress dialog. Then 18 rebuilds
 * MyApp.myInfo from the form and stores it, 9 and 13 show a failure toast. Code 23 scrolls the
 * form to the bottom, and other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;
import com.lanvavik.one.activity.UserInfoActivity;
import com.lanvavik.one.bean.MyInfo;

import java.util.Locale;

/**
 * Handler for UserInfo
 * 用户信息Activity的Handler
 */
public class UserInfoHandler extends Handler {
    /**
     * 所属的Activity
     */
    final UserInfoActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public UserInfoHandler(UserInfoActivity activity) {
        super();
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // Success path: the form values become the new MyApp.myInfo before
            // AppUtils.saveUserInfo runs, so the saved data includes them.
            case 18:
                {
                    Log2.log("正常回应");
                    if (UserInfoActivity.getTimer(activity) != null) {
                        UserInfoActivity.getTimer(activity).cancel();
                        UserInfoActivity.setTimer(activity, null);
                    }
                    if (UserInfoActivity.getProgressDialog(activity) != null) {
                        UserInfoActivity.getProgressDialog(activity).dismiss();
                        UserInfoActivity.setProgressDialog(activity, null);
                    }
                    // Height is divided by 100 with two decimals, e.g. 175 gives "1.75"; weight
                    // keeps one decimal, e.g. 60 gives "60.0".
                    String height = String.format(Locale.US, "%1.2f", UserInfoActivity.getHeight(activity) / 100.0);
                    String weight = String.format(Locale.US, "%1.1f", UserInfoActivity.getWeight(activity) / 1.0);
                    // Birthday is year.month.day, zero padded to 4, 2 and 2 digits, e.g. year 987,
                    // month 3, day 7 gives "0987.03.07".
                    String birthday = String.format(
                            Locale.US,
                            "%04d.%02d.%02d",
                            UserInfoActivity.getBirthYear(activity),
                            UserInfoActivity.getBirthMonth(activity),
                            UserInfoActivity.getBirthDay(activity));
                    // Account number, product number and MAC address are copied from the previous
                    // MyApp.myInfo, so they remain after the form is saved.
                    MyApp.myInfo = new MyInfo(
                            MyApp.myInfo.accountNumber,
                            UserInfoActivity.getNickname(activity), height, weight,
                            birthday, UserInfoActivity.getSex(activity), 0, UserInfoActivity.getImageUrl(activity).imageUrl, 1,
                            MyApp.myInfo.productNumber, MyApp.myInfo.macAddress);
                    AppUtils.saveUserInfo(MyApp.prefs);
                    // The screen closes only on success; codes 9 and 13 keep it open so the user
                    // can try again.
                    activity.finish();
                }
                break;
            // Same cleanup as the success path, and then a modifyfail toast.
            case 9:
                Log2.log("获取设备数据失败");
                if (UserInfoActivity.getTimer(activity) != null) {
                    UserInfoActivity.getTimer(activity).cancel();
                    UserInfoActivity.setTimer(activity, null);
                }
                if (UserInfoActivity.getProgressDialog(activity) != null) {
                    UserInfoActivity.getProgressDialog(activity).dismiss();
                    UserInfoActivity.setProgressDialog(activity, null);
                }
                AppUtils.showToast(activity, R.string.modifyfail);
                break;
            // Same cleanup, and then a device_notconn toast in place of modifyfail.
            case 13:
                if (UserInfoActivity.getTimer(activity) != null) {
                    UserInfoActivity.getTimer(activity).cancel();
                    UserInfoActivity.setTimer(activity, null);
                }
                if (UserInfoActivity.getProgressDialog(activity) != null) {
                    UserInfoActivity.getProgressDialog(activity).dismiss();
                    UserInfoActivity.setProgressDialog(activity, null);
                }
                AppUtils.showToast(activity, R.string.device_notconn);
                break;
            case 23:
                // FOCUS_DOWN scrolls the ScrollView to its bottom edge.
                UserInfoActivity.getScrollView(activity).fullScroll(View.FOCUS_DOWN);
                break;
        }
    }
}
