/*
 * Dialog button handler that loads resources from the app's assets, but only shows a wait toast
 * while a sync is running.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanvavik.one.activity.MainActivity;
import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

public class MainAssetsDialogClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
	
	public MainAssetsDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // syncEnabled is cleared by MainActivityHandler when an upgrade finishes or the device
        // disconnects, and after that the load is allowed.
        if (MyApp.syncEnabled) {
            AppUtils.showToast(activity, R.string.syncing_wait);
        } else {
            AppUtils.loadResourcesFromAssets(activity.getAssets());
        }
	}

}
