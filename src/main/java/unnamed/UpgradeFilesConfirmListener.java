/*
 * Dialog button handler in SettingFragment that loads upgrade files only once three guard checks
 * pass. When checkBleReady returns false, nothing further happens here. Each later failing check
 * shows its own toast and stops.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

class UpgradeFilesConfirmListener implements DialogInterface.OnClickListener {
    final SettingFragment owner;
    /**
     * Fixed per instance, so whatever creates the listener decides the file source for every
     * click.
     */
    private final boolean fromAssets;

    UpgradeFilesConfirmListener(SettingFragment fragment, boolean fromAssets) {
        owner = fragment;
        this.fromAssets = fromAssets;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The checks run in order: Bluetooth ready, no sync running, device bound. Files load only
        // after all three pass.
        if (AppUtils.checkBleReady(owner.getActivity())) {
            if (MyApp.syncEnabled) {
                AppUtils.showToast(owner.getActivity(), R.string.syncing_wait);
            } else {
                if (!MyApp.deviceBound) {
                    AppUtils.showToast(owner.getActivity(), R.string.device_notconn);
                } else {
                    // fromAssets picks the source: the packaged assets when true, the cache
                    // directory when false.
                    if (fromAssets) {
                        AppUtils.loadResourcesFromAssets(owner.getActivity().getAssets());
                    } else {
                        AppUtils.loadUpgradeFiles(owner.getActivity().getCacheDir());
                    }
                }
            }

        }
    }
}
