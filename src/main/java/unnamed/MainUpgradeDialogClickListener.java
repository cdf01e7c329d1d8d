/*
 * Dialog button handler that starts an upgrade download only when no sync is running and a network
 * is available; each failed check shows its own toast instead. On success it replaces the
 * activity's progress dialog with a new spinner dialog. It then passes the sync task, the mode and
 * the cache directory to AppUtils.startUpgradeDownload.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanvavik.one.activity.MainActivity;
import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

public class MainUpgradeDialogClickListener implements DialogInterface.OnClickListener {
	
    final MainActivity activity;
    /**
     * Passed through unchanged to startUpgradeDownload; this class does not interpret it.
     */
    private final int mode;
	
	public MainUpgradeDialogClickListener(MainActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        if (MyApp.syncEnabled) {
            AppUtils.showToast(activity, R.string.syncing_wait);
        } else if (!HttpUtils.isNetworkAvailable(activity)) {
            AppUtils.showToast(activity, R.string.pleaseCheckNetwork);
        } else {
        	
            // Any earlier dialog is dismissed and cleared first so it is not left on screen behind
            // the new one.
            if (MainActivity.getProgressDialog(activity) != null) {
            	MainActivity.getProgressDialog(activity).dismiss();
                MainActivity.setProgressDialog(activity, null);
            }
            MainActivity.setProgressDialog(activity, AppUtils.createSpinnerDialog(activity, R.string.blueup_load));
            MainActivity.getProgressDialog(activity).show();
            AppUtils.startUpgradeDownload(MainActivity.getSyncTask(activity), mode, activity.getCacheDir());
        }
	}

}
