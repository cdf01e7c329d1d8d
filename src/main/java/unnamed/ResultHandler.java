/*
 * Passes each message to its context, which must implement OnResultListener: a null obj becomes
 * onResult(-1, ""), and anything else passes msg.what and obj as a String.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ResultHandler extends Handler {
    private Context callback;

    public ResultHandler(Context callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.obj == null) ((OnResultListener) callback).onResult(-1, "");
        else ((OnResultListener) callback).onResult(msg.what, (String) msg.obj);
    }
}
