/*
 * Hides the update submenu. Once checkBleReady passes, it either shows a not-connected toast or,
 * with a device bound and a controller present, sets the owner's pending flag and starts a band
 * sync.
 */
package unnamed;

import android.view.View;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

class SyncClickListener implements View.OnClickListener {
    final SettingFragment owner;

    SyncClickListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.updateSubmenu.setVisibility(View.GONE);
        if (AppUtils.checkBleReady(owner.getActivity())) {
            if (!MyApp.deviceBound) {
                AppUtils.showToast(owner.getActivity(), R.string.device_notconn);
            } else {
                if (MyApp.bluetoothController != null) {
                    owner.pending = true;
                    MyApp.bluetoothController.startBandSync();
                }
            }

        }
    }
}
