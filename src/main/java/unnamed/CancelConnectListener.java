/*
 * Handles the disconnect dialog button: when Bluetooth is ready, it marks the disconnect as manual
 * and asks the shared controller to disconnect the activity's selected device.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.SearchDeviceActivity;

/**
 * 断开连接的对话框监听器
 */
public class CancelConnectListener implements DialogInterface.OnClickListener {
    /**
     * 所属的Activity
     */
    final SearchDeviceActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public CancelConnectListener(SearchDeviceActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppUtils.checkBleReady(activity)) {
            // The flag is set before disconnect is called, so any code that reads it while the
            // disconnect is handled sees the request as manual.
            MyApp.manualDisconnect = true;
            MyApp.bluetoothController.disconnect(SearchDeviceActivity.getSelectedDevice(activity));
        }
    }
}
