/*
 * Click handler that, when no device is bound, shows the disconnect tip and restarts the Bluetooth
 * link. It releases the controller twice with pauses in between, then reconnects.
 */
package unnamed;

import android.view.View;

import com.lanvavik.one.activity.MainActivity;
import com.lanvavik.one.activity.MyApp;

public class MainConnectClickListener implements View.OnClickListener {
	
    final MainActivity activity;
	
	public MainConnectClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		
        // Does nothing when a device is already bound. Any Exception from the tip update or the
        // release and reconnect calls is printed and not rethrown.
        if (!MyApp.deviceBound) {
            try {
                MainActivity.updateDisconnectTipFor(activity, true, false);
                MyApp.bluetoothController.release();
                Log2.sleep(50L);
                MyApp.bluetoothController.release();
                Log2.sleep(500L);
                MyApp.bluetoothController.reconnect();
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }
	}

}
