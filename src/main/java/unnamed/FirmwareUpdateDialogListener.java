/*
 * On a click in the firmware-update dialog, it closes the activity's error dialog, clears its
 * reference, and starts the screen registered for the "one.intent.action.BLUE_FW_UPDATE" action.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lanvavik.one.activity.SearchDeviceActivity;

/**
 * 固件升级对话框的监听器
 */
public class FirmwareUpdateDialogListener implements View.OnClickListener {
    /**
     * 所属的Activity
     */
    final SearchDeviceActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public FirmwareUpdateDialogListener(SearchDeviceActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        SearchDeviceActivity.getErrorDialog(activity).dismiss();
        SearchDeviceActivity.setErrorDialog(activity, null);
        // An implicit intent with only an action, so the target is the activity that declares this
        // action.
        Intent i = new Intent("one.intent.action.BLUE_FW_UPDATE");
        activity.startActivity(i);
    }
}
