/*
 * Base for the two service proxies. Callers use one set of methods, while each subclass picks
 * which service to start, how to bind it, and which adapter to return. The service field is the
 * only state they share, and the subclass connection callbacks write it. A call made before
 * binding is dropped, not queued, so a caller has to repeat it once binding has finished.
 */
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
    /**
     * Written only by the connection callbacks; null means unbound, or bound and then lost.
     */
    public API17And18ParentService service;
    /**
     * Only stored through setOadListener; nothing here reads it.
     */
    public BroadcastReceiver oadListener;

    /**
     * Subclasses return either the system BluetoothManager's adapter or the default adapter.
     */
    public abstract BluetoothAdapter getAdapter();

    /**
     * Each method makes the service call of the same name.
     */
    public void setUpgradeType(int type) {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.setUpgradeType(type);
    }

    public void connect(BluetoothDevice device) {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.connect(device);
    }

    public void setHandler(Handler handler) {
        if (this.service == null) {
            openService();
            return;
        }
        // A handler passed before binding is lost, so it must be set again once service is
        // non-null.
        this.service.setClientHandler(handler);
    }

    public void connectByAddress(String address) {
        if (this.service == null) {
            openService();
            return;
        }
        // Maps to the service's auto-connect by address, not to a plain connect.
        this.service.startAutoConnect(address);
    }

    public void setScanning(boolean on) {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.setScanning(on);
    }

    public void sendData(int[] command) {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.sendCommand(command);
    }

    /**
     * A false result means either that the service is not bound yet or that the service returned
     * false.
     */
    public boolean setCharacteristicNotification(int index, boolean enable) {
        if (this.service == null) {
            openService();
            return false;
        }
        return this.service.setCharacteristicNotification(index, enable);
    }

    public boolean writeCharacteristic(int index, byte[] value) {
        if (this.service == null) {
            openService();
            return false;
        }
        return this.service.writeCharacteristic(index, value);
    }

    /**
     * Must start and bind asynchronously; the connection callback sets service later, so the
     * caller returns at once.
     */
    public abstract void openService();

    public void disconnect(BluetoothDevice device) {
        if (this.service == null) {
            openService();
        }
        this.service.disconnect(device);
    }

    public boolean waitForIdle(int timeout) {
        if (this.service == null) {
            openService();
            return false;
        }
        return this.service.waitForIdle(timeout);
    }

    public void release() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.release();
    }

    public void reconnect() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.reconnect();
    }

    public void startSyncTimers() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.startSyncTimers();
    }

    public void startMailCheck() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.startMailCheck();
    }

    public void stopMailCheck() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.stopMailCheck();
    }

    /**
     * Returns 0 while unbound, the same as a service that reports no characteristics.
     */
    public int getOadCharacteristicCount() {
        if (this.service == null) {
            openService();
            return 0;
        }
        return this.service.getOadCharacteristicCount();
    }

    /**
     * Stays false until binding has finished, so callers can poll this before other calls.
     */
    public boolean isReady() {
        if (this.service == null) {
            openService();
            return false;
        }
        return this.service.isReady();
    }

    public void startBandSync() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.startBandSync();
    }

    public void triggerUpload() {
        if (this.service == null) {
            openService();
            return;
        }
        this.service.triggerUpload();
    }

    /**
     * The band the service reconnects to; null forgets it, as after an unbind.
     */
    public void setDevice(BluetoothDevice device) {
        if (this.service == null) {
            openService();
            return;
        }
        // Writes the service's field directly instead of calling a service method.
        this.service.device = device;
    }

    public void setOadListener(BroadcastReceiver listener) {
        // The only method here that works without a bound service and never calls openService.
        this.oadListener = listener;
    }
}
