/*
 * On the dialog button, writes each alarmEnabled flag to the app preferences under the key at the
 * same index in alarmKeys, then commits synchronously. alarmKeys must therefore be at least as
 * long as alarmEnabled.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lanvavik.one.activity.MyApp;

class SavePreferencesListener implements DialogInterface.OnClickListener {
    final SettingFragment owner;

    SavePreferencesListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = MyApp.prefs.edit();
        for (int i = 0; i < owner.alarmEnabled.length; i++) {
            editor.putBoolean(owner.alarmKeys[i], owner.alarmEnabled[i]);
        }
        editor.commit();
    }
}
