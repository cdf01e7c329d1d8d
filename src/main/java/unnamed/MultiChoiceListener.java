/*
 * Copies each checkbox change into the owner's alarmEnabled array at the clicked item's index, so
 * the array must cover every list item.
 */
package unnamed;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final SettingFragment owner;

    MultiChoiceListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which, boolean checked) {
        owner.alarmEnabled[which] = checked;
    }
}
