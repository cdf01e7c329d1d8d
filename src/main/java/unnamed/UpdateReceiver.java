/*
 * A BroadcastReceiver holding the BlueFwUpdateActivity passed in. Its onReceive has an empty body,
 * so no received broadcast changes the activity or any state.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvavik.one.activity.BlueFwUpdateActivity;

/**
 * BlueFwUpdateActivity's receiver for update broadcasts. Nothing registers it and no broadcast
 * is meant for it, so it takes no action.
 */
public class UpdateReceiver extends BroadcastReceiver {
	final BlueFwUpdateActivity activity;

	public UpdateReceiver(BlueFwUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
