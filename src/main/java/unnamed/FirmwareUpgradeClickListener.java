/*
 * Hides the update submenu, then either defers the request while a sync is running, by setting the
 * owner's pending and busy flags and showing a toast, or calls startBlueUpgrade at once.
 */
package unnamed;

import android.view.View;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

class FirmwareUpgradeClickListener implements View.OnClickListener {
    final SettingFragment owner;

    FirmwareUpgradeClickListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.updateSubmenu.setVisibility(View.GONE);
        if (MyApp.syncEnabled) {
            owner.pending = true;
            owner.busy = true;
            AppUtils.showToast(owner.getActivity(), R.string.syncing_try);
        } else {
            owner.startBlueUpgrade();
        }
    }
}
