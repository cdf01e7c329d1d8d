/*
 * When its dialog button is clicked, sends command 254 with the fragment's actionType through the
 * app-wide bluetoothController; it does not dismiss the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanvavik.one.activity.MyApp;

class DeviceActionConfirmListener implements DialogInterface.OnClickListener {
    final SettingFragment owner;

    DeviceActionConfirmListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Command 254 sends whatever actionType holds at the moment the button is pressed.
        MyApp.bluetoothController.sendData(new int[]{254, owner.actionType});
    }
}
