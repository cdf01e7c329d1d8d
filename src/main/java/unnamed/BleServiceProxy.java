package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.os.Handler;

import com.lanvavik.sz80net.zlblewristband.serv.API17And18ParentService;

/**
 * Client-side access to the BLE service. service is set by the subclasses' ServiceConnection
 * callbacks and reset to null on disconnect. Each method calls openService whenever service is
 * null, and then returns without the call (false or 0 where a result is due): the binding
 * completes later.
 */
public abstract class BleServiceProxy {
    public API17And18ParentService service;
    public BroadcastReceiver oadListener;

    /**
     * Api18ServiceProxy returns its adapter even when the device lacks the BLE feature.
     */
    public abstract BluetoothAdapter getAdapter();

    /**
     * Each method maps to the service call shown in it, not to a call of the same name. For
     * example, startSync calls release(), stopScan calls triggerUpload() and disconnect calls
     * connectDevice().
     */
    public void sendStatus(int paramInt) {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.setUpgradeType(paramInt);
    }

    public void connect(BluetoothDevice paramBluetoothDevice) {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.isDeviceAllowed(paramBluetoothDevice);
    }

    public void setHandler(Handler paramHandler) {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.setClientHandler(paramHandler);
    }

    public void connectByAddress(String paramString) {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.notifyString(paramString);
    }

    public void setEnabled(boolean paramBoolean) {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.onStateChanged(paramBoolean);
    }

    public void sendData(int[] paramArrayOfInt) {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.sendCommand(paramArrayOfInt);
    }

    public boolean sendFlag(int paramInt, boolean paramBoolean) {
        if (this.service == null) {
            openService();
            return false;
        }
        return this.service.setFeature(paramInt, paramBoolean);
    }

    public boolean sendBytes(int paramInt, byte[] paramArrayOfByte) {
        if (this.service == null) {
            openService();
            return false;
        }
        return this.service.writeCommand(paramInt, paramArrayOfByte);
    }

    /**
     * Subclasses start and bind their service here. The binding completes later, through their
     * ServiceConnection.
     */
    public abstract void openService();

    public void disconnect(BluetoothDevice paramBluetoothDevice) {
        if (this.service == null) {
            openService();
        }
        this.service.connectDevice(paramBluetoothDevice);
    }

    public boolean checkCommand(int paramInt) {
        if (this.service == null) {
            openService();
            return false;
        }
        return this.service.checkFeature(paramInt);
    }

    public void startSync() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.release();
    }

    public void stopSync() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.isConnected();
    }

    public void startRead() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.startSyncTimers();
    }

    public void stopRead() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.startTimeoutWatch();
    }

    public void startNotify() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.stopTimeoutWatch();
    }

    public int getState() {
        if (this.service == null) {
            openService();
            return 0;
        }
        return this.service.getDeviceState();
    }

    public boolean isBusy() {
        if (this.service == null) {
            openService();
            return false;
        }
        return this.service.isReady();
    }

    public void startScan() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.updateTodayCount();
    }

    public void stopScan() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.triggerUpload();
    }

    /**
     * The band the service reconnects to; null forgets it, as after an unbind.
     */
    public void setDevice(BluetoothDevice paramBluetoothDevice) {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.device = paramBluetoothDevice;
    }

    public void setOadListener(BroadcastReceiver paramBroadcastReceiver) {
        this.oadListener = paramBroadcastReceiver;
    }
}
