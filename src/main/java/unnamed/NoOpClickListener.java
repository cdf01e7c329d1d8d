/*
 * Dialog button listener whose click has no effect of its own. It only keeps a reference to the
 * owning fragment.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final SettingFragment owner;

    NoOpClickListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
