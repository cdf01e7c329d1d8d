/*
 * Implements all three IUiListener callbacks as no-ops, so cancel, completion and error are all
 * ignored wherever this listener is passed.
 */
package unnamed;

import com.lanvavik.one.activity.LoginActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqLoginEmptyListener implements IUiListener {
    final LoginActivity activity;

    public QqLoginEmptyListener(LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCancel(){
    }

    @Override
    public void onComplete(final Object response){
    }

    @Override
    public void onError(final UiError error){
    }
}
