/*
 * Fetches the user's profile image on a background thread when an image URL is set and posts the
 * result to the presenter as message 49. With no URL, nothing is posted.
 */
package unnamed;

import android.text.TextUtils;

import com.lanvavik.one.activity.BindUserActivity;
import com.lanvavik.one.activity.MyApp;

public class ImageLoadThread extends Thread {
    final BindUserActivity activity;

    public ImageLoadThread(BindUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(MyApp.myInfo.imageUrl)) {
            BindUserActivity.getPresenter(this.activity).sendMessage(BindUserActivity.getPresenter(this.activity).obtainMessage(49, HttpUtils.getCachedImage(MyApp.myInfo.imageUrl)));
        }
    }
}
