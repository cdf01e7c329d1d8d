/*
 * Looks up the avatar away from the thread that starts it. run reads MyApp.myInfo.imageUrl, asks
 * HttpUtils.getCachedImage for that image, and posts the result as the message object to the
 * activity's connector handler.
 */
package unnamed;

import android.text.TextUtils;

import com.lanvavik.one.activity.CustomSettingActivity;
import com.lanvavik.one.activity.MyApp;

/**
 * Runs on its own thread and hands the cached avatar to the connector as what=49.
 */
public class CustomSettingImageThread extends Thread {
    final CustomSettingActivity activity;

    /**
     * Must be started with start(), not run(), for the lookup to leave the caller's thread.
     */
    public CustomSettingImageThread(CustomSettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void run(){
        // With an empty image URL nothing is posted at all.
        if (!TextUtils.isEmpty(MyApp.myInfo.imageUrl))
            CustomSettingActivity.getConnector(this.activity).sendMessage(
                    CustomSettingActivity.getConnector(this.activity).obtainMessage(49, HttpUtils.getCachedImage(MyApp.myInfo.imageUrl)));
    }
}
