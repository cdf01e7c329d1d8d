/*
 * On click, hides the update submenu, shows a loading spinner kept in the owner's progressDialog,
 * sets the global sync flag, points the Bluetooth controller at the owner's handler and then sends
 * a two-value command.
 */
package unnamed;

import android.view.View;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

class BlueUpgradeClickListener implements View.OnClickListener {
    final SettingFragment owner;

    BlueUpgradeClickListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.updateSubmenu.setVisibility(View.GONE);
        owner.progressDialog = AppUtils.createSpinnerDialog(owner.getActivity(),
                R.string.blueup_load);
        owner.progressDialog.show();
        MyApp.syncEnabled = true;
        MyApp.bluetoothController.setHandler(owner.handler);
        MyApp.bluetoothController.sendData(new int[]{1, 0});
    }
}
