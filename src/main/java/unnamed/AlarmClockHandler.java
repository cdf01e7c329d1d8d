/*
 * Turns the band's reply codes into UI actions on AlarmClockActivity, running on the looper of the
 * thread that built it. Every handled code first ends the waiting state: the activity's timer is
 * cancelled and its progress dialog dismissed, through the static accessors.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.activity.AlarmClockActivity;
import com.lanvavik.one.activity.R;

/**
 * Handler of AlarmClockActivity: the band's answer to the alarm command. 18 (ack) stores the
 * alarms and closes the screen, 9 (no reply) and 13 (no band) toast.
 */
public class AlarmClockHandler extends Handler {
    final AlarmClockActivity activity;

    public AlarmClockHandler(AlarmClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any other code is ignored, and the timer and dialog are left running.
        switch (msg.what) {
            case 18:
                Log2.log("正常回应");
                stopWaiting();
                // The alarms are stored only once the band has taken them.
                AlarmClockActivity.saveAlarms(activity);
                activity.finish();
                break;
            case 9:
                Log2.log("获取设备数据失败");
                stopWaiting();
                AppUtils.showToast(activity, R.string.modifyfail);
                break;
            case 13:
                stopWaiting();
                AppUtils.showToast(activity, R.string.device_notconn);
                break;
        }
    }

    /**
     * Each piece is set to null after it is stopped, so a second call finds nothing left to
     * cancel.
     */
    private void stopWaiting() {
        if (AlarmClockActivity.getTimer(activity) != null) {
            AlarmClockActivity.getTimer(activity).cancel();
            AlarmClockActivity.setTimer(activity, null);
        }
        if (AlarmClockActivity.getProgressDialog(activity) != null) {
            AlarmClockActivity.getProgressDialog(activity).dismiss();
            AlarmClockActivity.setProgressDialog(activity, null);
        }
    }
}
