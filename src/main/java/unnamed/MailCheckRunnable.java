/*
 * Tries a mail login with the activity's email and password and reports the outcome to the
 * activity's handler. Before it sends its result, it removes any queued success and fail messages.
 * That way the handler sees only the latest outcome, even if an earlier check left a message
 * waiting.
 */
package unnamed;

import com.lanvavik.one.activity.MailActivity;

public class MailCheckRunnable implements Runnable {
    final MailActivity activity;

    public MailCheckRunnable(MailActivity activity){
        this.activity = activity;
    }

    @Override
    public void run(){
        if (MailActivity.attemptLoginFor(this.activity, MailActivity.getEmail(this.activity), MailActivity.getPassword(this.activity))){
            MailActivity.getHandler(this.activity).removeMessages(MailHandler.MSG_MAIL_CHECK_FAIL);
            MailActivity.getHandler(this.activity).removeMessages(MailHandler.MSG_MAIL_CHECK_SUCCESS);
            MailActivity.getHandler(this.activity).sendEmptyMessage(MailHandler.MSG_MAIL_CHECK_SUCCESS);
        } else {
            MailActivity.getHandler(this.activity).removeMessages(MailHandler.MSG_MAIL_CHECK_SUCCESS);
            MailActivity.getHandler(this.activity).removeMessages(MailHandler.MSG_MAIL_CHECK_FAIL);
            MailActivity.getHandler(this.activity).sendEmptyMessage(MailHandler.MSG_MAIL_CHECK_FAIL);
        }
    }
}
