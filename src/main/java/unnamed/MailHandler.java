/*
 * Handles mail-setup results for MailActivity on the UI thread, keyed by the constants at the
 * bottom. A successful check starts the update. A save stores the settings and closes the screen.
 * A failed check interrupts a live worker thread, dismisses the progress dialog and shows a
 * connection-failure toast.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.activity.MailActivity;
import com.lanvavik.one.activity.R;

public class MailHandler extends Handler {
    final MailActivity activity;

    public MailHandler(MailActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        switch (msg.what){
            case MSG_MAIL_CHECK_SUCCESS:
                MailActivity.invokeStartUpdate(this.activity);
                break;
            case MSG_MAIL_CHECK_FAIL:
                // The thread reference is cleared only if the thread was still running; a finished
                // thread stays referenced.
                if (MailActivity.getThread(activity) != null && MailActivity.getThread(activity).isAlive()){
                    MailActivity.getThread(activity).interrupt();
                    MailActivity.setThread(activity, null);
                }
                if (MailActivity.getProgressDialog(this.activity) != null){
                    MailActivity.getProgressDialog(this.activity).dismiss();
                    MailActivity.setProgressDialog(this.activity, null);
                }
                AppUtils.showToast(this.activity, R.string.connect_email_fail);
                break;
            case MSG_MAIL_SAVE:
                MailActivity.invokeSaveSettings(this.activity);
                this.activity.finish();
                break;
        }
    }

    /**
     * MailCheckRunnable posts and removes the two check values by these constants, so all three
     * numbers must stay distinct.
     */
    public static final int MSG_MAIL_SAVE = 2, MSG_MAIL_CHECK_SUCCESS = 1, MSG_MAIL_CHECK_FAIL = 0;
}
