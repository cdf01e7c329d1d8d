/*
 * Clears MailActivity's password, host and port fields whenever the watched text becomes empty;
 * the before-change and on-change callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanvavik.one.activity.MailActivity;

public class MailTextWatcher implements TextWatcher {
    final MailActivity activity;

    public MailTextWatcher(MailActivity activity){
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){ }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){ }

    @Override
    public void afterTextChanged(Editable s){
        String str = s.toString();
        // Only the empty case acts, so typing any character leaves the other fields as they are.
        if (str == null || str.length()==0){
            MailActivity.getPasswordEdit(this.activity).setText("");
            MailActivity.getHostEdit(this.activity).setText("");
            MailActivity.getPortEdit(this.activity).setText("");
        }
    }
}
