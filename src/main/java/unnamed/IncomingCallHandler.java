/*
 * A Handler for PhoneService whose only action is printing a console notice when a message with
 * what 1299 arrives; every other code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.service.PhoneService;

public class IncomingCallHandler extends Handler {
    final PhoneService service;

    public IncomingCallHandler(PhoneService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1299:
                System.out.println("----已发送来电通知---");
                break;
        }
    }
}
