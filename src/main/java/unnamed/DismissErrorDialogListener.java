/*
 * Closes the activity's error dialog when its cancel view is clicked and clears the stored
 * reference to it.
 */
package unnamed;

import android.view.View;

import com.lanvavik.one.activity.SearchDeviceActivity;

/**
 * 取消升级对话框的监听器
 */
public class DismissErrorDialogListener implements View.OnClickListener {
    /**
     * 所属的Activity
     */
    final SearchDeviceActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public DismissErrorDialogListener(SearchDeviceActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        SearchDeviceActivity.getErrorDialog(activity).dismiss();
        // Clearing the reference lets other code see that no error dialog is open.
        SearchDeviceActivity.setErrorDialog(activity, null);
    }
}
