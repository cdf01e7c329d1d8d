package unnamed;

import android.content.DialogInterface;

import com.lanvavik.one.activity.WelcomeActivity;

/**
 * 对话框的继续监听器
 */
public class WelcomeContinueListener implements DialogInterface.OnClickListener {
    /**
     * 所属的Activity
     */
    final WelcomeActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public WelcomeContinueListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Continues to the login screen by posting 1001, so routing runs on the handler's thread.
        activity.handler.sendEmptyMessage(1001);
    }
}
