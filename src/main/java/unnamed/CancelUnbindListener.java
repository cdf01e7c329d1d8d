/*
 * Handles one button of a SettingFragment dialog; it keeps the fragment it was given but only acts
 * on the dialog passed to onClick.
 */
package unnamed;

import android.content.DialogInterface;

class CancelUnbindListener implements DialogInterface.OnClickListener {
    final SettingFragment owner;

    CancelUnbindListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog explicitly; nothing else happens on this button.
        dialog.dismiss();
    }
}
