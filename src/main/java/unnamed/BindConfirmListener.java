/*
 * Handles the confirm button of the bind dialog: when AppUtils.checkBleReady passes, it swaps in a
 * fresh spinner dialog and a fresh Timer on the SearchDeviceActivity, then hands that timer, the
 * activity's connect handler and MyApp.bluetoothController to AppUtils.startTimedSend with the
 * array {0, 4}.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;
import com.lanvavik.one.activity.SearchDeviceActivity;

import java.util.Timer;

/**
 * 开始绑定的对话框监听器
 */
public class BindConfirmListener implements DialogInterface.OnClickListener {
    /**
     * 所属的Activity
     */
    final SearchDeviceActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public BindConfirmListener(SearchDeviceActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppUtils.checkBleReady(activity)) {
            // Any earlier dialog is dismissed before its reference is overwritten, so it does not
            // stay on screen with nothing left to close it.
            if (SearchDeviceActivity.getProgressDialog(activity) != null) {
                SearchDeviceActivity.getProgressDialog(activity).dismiss();
                SearchDeviceActivity.setProgressDialog(activity, null);
            }
            SearchDeviceActivity.setProgressDialog(activity, AppUtils.createSpinnerDialog(activity, R.string.bind_loading));
            SearchDeviceActivity.getProgressDialog(activity).show();
            // The old timer is cancelled first, so only the new Timer passed to startTimedSend is
            // still scheduled.
            if (SearchDeviceActivity.getTimer(activity) != null) {
                SearchDeviceActivity.getTimer(activity).cancel();
                SearchDeviceActivity.setTimer(activity, null);
            }
            SearchDeviceActivity.setTimer(activity, new Timer());
            AppUtils.startTimedSend(SearchDeviceActivity.getConnectHandler(activity),
                    SearchDeviceActivity.getTimer(activity),
                    MyApp.bluetoothController,
                    new int[]{0, 4});
        }
    }
}
