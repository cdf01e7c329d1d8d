/*
 * Background registration request that sends the email as the account number and the password
 * passed through PasswordEncryptor.encrypt, via HttpUtils.uploadFile under
 * saveAppUsersInformation. Any Exception, from encryption, the upload or the send, is reported as
 * message 0 to the activity's handler so the progress dialog is closed.
 */
package unnamed;

import com.lanvavik.one.activity.RegisterActivity;

import java.util.HashMap;
import java.util.Map;

public class RegisterThread extends Thread {

	final RegisterActivity activity;

	public RegisterThread(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "appUsersRegisttration");
			params.put("accountNumber", RegisterActivity.getEmail(activity));
			params.put("password", PasswordEncryptor.encrypt(RegisterActivity.getPassword(activity)));
			// No file is attached to this request. A reply is posted as message 100 to the client
			// handler.
			RegisterActivity.getClient(activity).sendMessage(
					RegisterActivity.getClient(activity).obtainMessage(
							100, HttpUtils.uploadFile(
									params, null,
									"saveAppUsersInformation")));
		} catch (Exception e) {
			RegisterActivity.getHandler(activity).sendEmptyMessage(
					0);
			e.printStackTrace();
		}
	}

}
