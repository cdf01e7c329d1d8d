/*
 * Handles messages posted to an AboutActivity's handler, filling the detail text of its info items
 * from device reply bytes and driving timed requests over MyApp.bluetoothController. Message 0
 * waits in one-second steps until MyApp.deviceBound is true, then replaces the activity's Timer
 * and starts a ranged timed send of command 0x14. Message 33 formats reply bytes 5 to 7 as a
 * version label for item 1 and starts a new timed send of {0, 4}. Message 15 turns reply bytes 4
 * to 15 into hex for item 2. After each of these data cases the list adapter is refreshed if it
 * exists.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.activity.AboutActivity;
import com.lanvavik.one.activity.MyApp;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

/**
 * 索引33：获取设备版本号
 */
public class AboutHandler extends Handler {
    final AboutActivity activity;

    public AboutHandler(AboutActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        switch (msg.what){
            case 15:
                // Every item with index 2 gets the same string, and msg.obj must be a byte array
                // of at least 16 bytes or the loop throws.
                for (AboutItem item : (ArrayList<AboutItem>) AboutActivity.getInfoItems(this.activity)){
                    if (item.index == 2){
                        StringBuilder builder = new StringBuilder();
                        byte[] content = (byte[])msg.obj;
                        // Twelve bytes, indexes 4 to 15, become 24 hex digits; for example bytes
                        // 0x0A, 0xFF give "0aff". The & 0xFF stops a negative byte from turning
                        // into an "ffffff"-prefixed string.
                        for (int i = 4; i < 16; i++){
                            String snippet = Integer.toHexString(content[i] & 0xFF);
                            snippet = snippet.length()==1 ? "0" + snippet : snippet;
                            builder.append(snippet);
                        }
                        item.detail = builder.toString();
                    }
                }
                if (AboutActivity.getAdapter(activity) != null)
                    AboutActivity.getAdapter(this.activity).notifyDataSetChanged();
                break;
            case 33:
                // Any running timer is cancelled before a fresh one replaces it, so only one timed
                // send per activity is left scheduled.
                if (AboutActivity.getTimer(activity) != null){
                    AboutActivity.getTimer(activity).cancel();
                    AboutActivity.setTimer(activity, null);
                }
                AboutActivity.setTimer(activity, new Timer());
                AppUtils.startTimedSend(AboutActivity.getHandler(activity), AboutActivity.getTimer(activity), MyApp.bluetoothController, new int[]{0, 4});
                for (AboutItem item : (ArrayList<AboutItem>) AboutActivity.getInfoItems(activity)){
                    if (item.index == 1){
                        int version = 0;
                        byte[] content = (byte[])msg.obj;
                        // Each byte prints as unpadded hex, so bytes 1, 2, 0x0A give "1.2.a",
                        // which is shown as "Version 1.2.A" after toUpperCase.
                        String snippet = String.format(Locale.US, "%x.%x.%x", content[5] & 0xFF, content[6] & 0xFF, content[7] & 0xFF);
                        for (int i = 0; i < 4; i++){
                            version |= ((content[4+i] & 0xFF) << ((3-i)*8));
                        }
                        item.detail = "Version " + snippet.toUpperCase();
                    }
                }
                if (AboutActivity.getAdapter(activity) != null)
                    AboutActivity.getAdapter(activity).notifyDataSetChanged();
                break;
            case 0:
                // Until a device is bound, the same message is re-posted every 1000 ms, so this
                // case keeps polling instead of failing.
                if (!MyApp.deviceBound){
                    AboutActivity.getHandler(activity).sendEmptyMessageDelayed(0, 1000);
                    break;
                }
                if (AboutActivity.getTimer(activity) != null){
                    AboutActivity.getTimer(activity).cancel();
                    AboutActivity.setTimer(activity, null);
                }
                AboutActivity.setTimer(activity, new Timer());
                AppUtils.startTimedSendRange(AboutActivity.getHandler(activity), AboutActivity.getTimer(activity), MyApp.bluetoothController, new int[]{0x14}, 5, 2);
                break;
        }
    }
}
