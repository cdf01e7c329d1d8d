/*
 * Click handler for a SettingFragment entry. It reads the fragment's equipSubmenu, handler and
 * dialog method, so the fragment must have those set before a click arrives.
 */
package unnamed;

import android.view.View;

import com.lanvavik.one.activity.MyApp;

class StandbyClickListener implements View.OnClickListener {
    final SettingFragment owner;

    StandbyClickListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // Closes the submenu first. Without a bound device, code 13 is posted; otherwise action
        // dialog 0 opens.
        owner.equipSubmenu.setVisibility(View.GONE);
        if (!MyApp.deviceBound) {
            owner.handler.sendMessage(owner.handler
                    .obtainMessage(13));
        } else {
            owner.showActionDialog(0);
        }
    }
}
