/*
 * Reacts to the restart entry in the setting fragment's device submenu. It reads the app-wide
 * bound flag and routes either to the fragment's handler, whose code 13 ends any timer, dialog and
 * sync state, or to showActionDialog(2).
 */
package unnamed;

import android.view.View;

import com.lanvavik.one.activity.MyApp;

class RestartClickListener implements View.OnClickListener {
    final SettingFragment owner;

    RestartClickListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // Closes the submenu first. Without a bound device, code 13 goes to the fragment's own
        // handler; otherwise action dialog 2 opens.
        owner.equipSubmenu.setVisibility(View.GONE);
        if (!MyApp.deviceBound) {
            owner.handler.sendMessage(owner.handler
                    .obtainMessage(13));
        } else {
            owner.showActionDialog(2);
        }
    }
}
