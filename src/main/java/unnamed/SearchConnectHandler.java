/*
 * Drives the scan page's connect-and-bind flow by reacting to message codes from the Bluetooth
 * side. A found device is added, a chosen device either reopens the main screen or starts binding,
 * and replies to product, height and clear commands move the flow forward. All state lives in
 * SearchDeviceActivity and is reached only through its static get, set and call helpers. The
 * activity's timer and progress dialog are the shared pieces that each reply tears down. Failure
 * codes also disconnect the selected device and mark the disconnect as manual.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.activity.MainActivity;
import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;
import com.lanvavik.one.activity.SearchDeviceActivity;

/**
 * 扫描页的Handler
 */
public class SearchConnectHandler extends Handler {

    /**
     * 所属的Activity
     */
    final SearchDeviceActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public SearchConnectHandler(SearchDeviceActivity activity) {
        // Keeps the owning activity; every message branch below reads and writes its state through
        // static accessors.
        super();
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        // Handler's own handleMessage does nothing. Codes not listed in the switch are ignored.
        super.handleMessage(msg);
        // Except for 3, each code first cancels the timer and dismisses the progress dialog, so a
        // later timeout does not act on a finished step.
        switch (msg.what) {
            // Adding a found device leaves the timer and the progress dialog untouched.
            case 3:
                // Codes 3 and 4 require msg.obj to be a BluetoothDevice, or the cast throws.
                SearchDeviceActivity.callAddDevice(activity, (BluetoothDevice) msg.obj);
                break;
            case 4:
                // Cancelling stops further timed sends. It does not remove messages already queued
                // on this handler.
                if (SearchDeviceActivity.getTimer(activity) != null) {
                    SearchDeviceActivity.getTimer(activity).cancel();
                    SearchDeviceActivity.setTimer(activity, null);
                }
                if (SearchDeviceActivity.getProgressDialog(activity) != null) {
                    SearchDeviceActivity.getProgressDialog(activity).dismiss();
                    SearchDeviceActivity.setProgressDialog(activity, null);
                }
                // A null obj throws NullPointerException here, after the timer and dialog have
                // already been cleared.
                String mac = ((BluetoothDevice) msg.obj).getAddress();
                // Only an exact, case-sensitive match with the stored MAC of a bound device skips
                // binding. MyApp.myInfo and its macAddress must be non-null here.
                if (SearchDeviceActivity.isBound(activity) && MyApp.myInfo.macAddress.equals(mac)) {
                    // Set before startActivity, so the value is in place when MainActivity is
                    // created.
                    MyApp.bluetoothSupported = true;
                    Intent i = new Intent(activity, MainActivity.class);
                    activity.startActivity(i);
                    // Finishing this activity keeps Back from returning to the scan page.
                    activity.finish();
                } else {
                    // The MAC is stored before the dialog opens, because the bind request later
                    // reads it through getMacAddress.
                    SearchDeviceActivity.setMacAddress(activity, mac);
                    SearchDeviceActivity.callShowBindDialog(activity);
                }
                break;
            case 5:
                // Pending helper messages are cleared first, so a late reply is not handled after
                // this failure.
                AppUtils.clearMessages(SearchDeviceActivity.getConnectHelper(activity));
                if (SearchDeviceActivity.getTimer(activity) != null) {
                    SearchDeviceActivity.getTimer(activity).cancel();
                    SearchDeviceActivity.setTimer(activity, null);
                }
                if (SearchDeviceActivity.getProgressDialog(activity) != null) {
                    SearchDeviceActivity.getProgressDialog(activity).dismiss();
                    SearchDeviceActivity.setProgressDialog(activity, null);
                }
                // Unlike code 9, the device is disconnected before manualDisconnect is set.
                MyApp.bluetoothController.disconnect(SearchDeviceActivity.getSelectedDevice(activity));
                MyApp.manualDisconnect = true;
                AppUtils.showToast(activity, R.string.device_connfail);
                // Return and break end the method alike here, because nothing follows the switch.
                return;
            case 9:
                AppUtils.clearMessages(SearchDeviceActivity.getConnectHelper(activity));
                if (SearchDeviceActivity.getTimer(activity) != null) {
                    SearchDeviceActivity.getTimer(activity).cancel();
                    SearchDeviceActivity.setTimer(activity, null);
                }
                if (SearchDeviceActivity.getProgressDialog(activity) != null) {
                    SearchDeviceActivity.getProgressDialog(activity).dismiss();
                    SearchDeviceActivity.setProgressDialog(activity, null);
                }
                // The manual flag is set before disconnecting, so anything reacting to the
                // disconnect already sees it.
                MyApp.manualDisconnect = true;
                MyApp.bluetoothController.disconnect(SearchDeviceActivity.getSelectedDevice(activity));
                AppUtils.showToast(activity, R.string.failure);
                return;
            // Code 13 only ends the wait and shows device_notconn. It neither disconnects nor
            // clears the helper's pending messages.
            case 13:
                if (SearchDeviceActivity.getTimer(activity) != null) {
                    SearchDeviceActivity.getTimer(activity).cancel();
                    SearchDeviceActivity.setTimer(activity, null);
                }
                if (SearchDeviceActivity.getProgressDialog(activity) != null) {
                    SearchDeviceActivity.getProgressDialog(activity).dismiss();
                    SearchDeviceActivity.setProgressDialog(activity, null);
                }
                AppUtils.showToast(activity, R.string.device_notconn);
                return;
            case 15:
                // The progress dialog stays open because processing the product bytes continues
                // the flow. msg.obj must be a byte[].
                if (SearchDeviceActivity.getTimer(activity) != null) {
                    SearchDeviceActivity.getTimer(activity).cancel();
                    SearchDeviceActivity.setTimer(activity, null);
                }
                SearchDeviceActivity.callProcessProductBytes(activity, (byte[]) msg.obj);
                return;
            // Code 30 tears down the same way as 13 but reports device_error.
            case 30:
                if (SearchDeviceActivity.getTimer(activity) != null) {
                    SearchDeviceActivity.getTimer(activity).cancel();
                    SearchDeviceActivity.setTimer(activity, null);
                }
                if (SearchDeviceActivity.getProgressDialog(activity) != null) {
                    SearchDeviceActivity.getProgressDialog(activity).dismiss();
                    SearchDeviceActivity.setProgressDialog(activity, null);
                }
                AppUtils.showToast(activity, R.string.device_error);
                return;
            case 18:
                // The clear-screen, vibration and height commands are each acked with 18; only the
                // first, while the height send is timed, binds.
                if (SearchDeviceActivity.getTimer(activity) != null) {
                    SearchDeviceActivity.getTimer(activity).cancel();
                    SearchDeviceActivity.setTimer(activity, null);
                    // After binding, the timer is null. A second 18 therefore skips callBindDevice
                    // and only closes any dialog that is left. For example, the first ack binds,
                    // and a later ack does nothing beyond dismissal.
                    SearchDeviceActivity.callBindDevice(activity);
                }
                if (SearchDeviceActivity.getProgressDialog(activity) != null) {
                    SearchDeviceActivity.getProgressDialog(activity).dismiss();
                    SearchDeviceActivity.setProgressDialog(activity, null);
                }
                break;
            case 16:
                // The dialog also stays up here while height data is sent.
                if (SearchDeviceActivity.getTimer(activity) != null) {
                    SearchDeviceActivity.getTimer(activity).cancel();
                    SearchDeviceActivity.setTimer(activity, null);
                }
                // The old timer is cleared first, so its timeout cannot fire while the height data
                // goes out.
                SearchDeviceActivity.callSendHeightData(activity);
                break;
            case 29:
                if (SearchDeviceActivity.getTimer(activity) != null) {
                    SearchDeviceActivity.getTimer(activity).cancel();
                    SearchDeviceActivity.setTimer(activity, null);
                }
                if (SearchDeviceActivity.getProgressDialog(activity) != null) {
                    SearchDeviceActivity.getProgressDialog(activity).dismiss();
                    SearchDeviceActivity.setProgressDialog(activity, null);
                }
                // Unlike 30, this failure is shown as a dialog rather than a toast.
                SearchDeviceActivity.callShowErrorDialog(activity);
                break;
        }
    }
}
