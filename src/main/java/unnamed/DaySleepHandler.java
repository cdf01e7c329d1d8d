/*
 * Rebuilds the DaySleepActivity pages when message 0 arrives; any other message is ignored after
 * the base Handler's handleMessage runs.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.activity.DaySleepActivity;

public class DaySleepHandler extends Handler {
    final DaySleepActivity activity;

    public DaySleepHandler(DaySleepActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        switch (msg.what){
            case 0:
                DaySleepActivity.refreshPages(this.activity);
                break;
        }
    }
}
