/*
 * Runs on a Timer thread when a connect wait expires and posts empty message 5 to the activity's
 * connect handler, where the timeout is handled.
 */
package unnamed;

import com.lanvavik.one.activity.SearchDeviceActivity;

import java.util.TimerTask;

/**
 * 连接超时的延迟任务
 */
public class ConnectTimeoutTask extends TimerTask {

    /**
     * 所属的Activity
     */
    final SearchDeviceActivity activity;

    public ConnectTimeoutTask(SearchDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SearchDeviceActivity.getConnectHandler(activity).sendEmptyMessage(5);
    }
}
