/*
 * Handles the retry button of a welcome dialog by starting the activity's login thread again and
 * then closing the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanvavik.one.activity.WelcomeActivity;

/**
 * 重新开始并关闭对话框的监听器
 */
public class WelcomeRetryListener implements DialogInterface.OnClickListener {
    /**
     * 所属的Activity
     */
    final WelcomeActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public WelcomeRetryListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The login thread is started before the dialog is dismissed.
        activity.startLoginThread();
        dialog.dismiss();
    }
}
