/*
 * Fetches the user's avatar off the UI thread: when MyApp.myInfo.imageUrl is not empty, it loads
 * it through HttpUtils.getCachedImage and posts the result as the object of message 49 to the
 * activity's helper handler.
 */
package unnamed;

import android.text.TextUtils;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.UserInfoActivity;

/**
 * 异步获取头像的线程
 */
public class ImageFetchThread extends Thread {

    /**
     * 所属的Activity
     */
    final UserInfoActivity activity;

    public ImageFetchThread(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With an empty URL nothing is posted, so the handler never receives message 49 for this
        // run.
        if (!TextUtils.isEmpty(MyApp.myInfo.imageUrl)) {
            UserInfoActivity.getActivityHelper(activity).sendMessage(
                    UserInfoActivity.getActivityHelper(activity).obtainMessage(
                            49,
                            HttpUtils.getCachedImage(MyApp.myInfo.imageUrl)));
        }
    }
}
