/*
 * Handles MainActivity's UI-thread messages for starting data sync, the device setup sequence, the
 * disconnect tip and binding the Bluetooth controller's handler. MSG_BT_START sends the user's
 * height, and 500 ms later message 3 sends command 0x18, so the two writes are spaced apart.
 * MSG_BIND_BLE_HELPER retries every 200 ms until setHandler stops throwing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.activity.MainActivity;
import com.lanvavik.one.activity.MyApp;

public class MainHandler extends Handler {
    final MainActivity activity;

    public MainHandler(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        switch (msg.what){
            case MSG_SYNC_START:
                MainActivity.runCheckUpload(this.activity);
                break;
            case MSG_BT_START:
                int heightCm;
                // heightType 为 2 时身高以英尺计，换算成厘米
                if (MyApp.myInfo.heightType == 2)
                    heightCm = (int)(Float.parseFloat(MyApp.myInfo.height) * 0.3048F * 100.0);
                else heightCm = (int)(Float.parseFloat(MyApp.myInfo.height) * 100);
                // A zero or negative result sends nothing, but message 3 is still scheduled below.
                if (heightCm > 0){
                    MyApp.bluetoothController.sendData(new int[]{0x03, heightCm});
                }
                MainActivity.getUiHandler(this.activity).sendEmptyMessageDelayed(MSG_BT_START + 1, 500);
                break;
            case MSG_BT_START + 1: // 3
                MyApp.bluetoothController.sendData(new int[]{0x18});
                break;
            case MSG_ESTABLISH_CONNECTION:
                MainActivity.updateDisconnectTipFor(this.activity, !MyApp.deviceBound, !MyApp.deviceBound);
                break;
            case MSG_BIND_BLE_HELPER:
                try {
                    MyApp.bluetoothController.setHandler(MainActivity.getConnHandler(this.activity));
                } catch (Exception e) {
                    MainActivity.getUiHandler(this.activity).sendEmptyMessageDelayed(MSG_BIND_BLE_HELPER, 200);
                    e.printStackTrace();
                }
                break;
        }
    }

    public static final int MSG_BIND_BLE_HELPER = 0;
    static final int MSG_ESTABLISH_CONNECTION = 1, MSG_SYNC_START = 4, MSG_BT_START = 2;
}
