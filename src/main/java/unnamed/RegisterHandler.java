/*
 * Handler for the register screen that reacts only to message 0, which RegisterThread sends when
 * registration throws. It dismisses and clears the progress dialog if present and shows a failure
 * toast; other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.activity.R;
import com.lanvavik.one.activity.RegisterActivity;

public class RegisterHandler extends Handler {	
	
   	final RegisterActivity activity;
   	
	public RegisterHandler(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {

			case 0:
                if (RegisterActivity.getProgressDialog(activity) != null) {
                	RegisterActivity.getProgressDialog(activity).dismiss();
                	RegisterActivity.setProgressDialog(activity, null);
                }
                AppUtils.showToast(activity, R.string.registerfail);
				break;

			default:
				break;
			}
		}

}
