/*
 * Manages the link to a Bluetooth LE device through the Samsung BLE SDK. initService asks for a
 * GATT profile proxy. Scanning, sending, discovery, disconnection and the boot calls all work
 * through the gatt field, so it must be set before they run. After discovery, setUpServices puts
 * the device in one of two modes. In normal mode it turns on notifications and keeps the write
 * characteristic for sendBytes; in boot mode it keeps the boot service that
 * setCharacteristicNotification, writeCharacteristic and getOadCharacteristicCount use. Results
 * are sent as message codes to MyApp.mainHandler and clientHandler, and the gattBusy flag set by
 * setCharacteristicNotification is checked by canWriteOad and polled by waitForIdle.
 */
package com.lanvavik.sz80net.zlblewristband.serv;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.IBinder;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.List;

import unnamed.ConnectThread;
import unnamed.GalaxyBinder;
import unnamed.GalaxyGattCallback;
import unnamed.GalaxyProfileListener;
import unnamed.GattUuids;
import unnamed.ReconnectThread;
import unnamed.Log2;

public class API17GalaxyService extends API17And18ParentService {

    /**
     * Only initService assigns this, and canWriteOad rejects boot calls while it is null.
     */
    private BluetoothAdapter adapter = null;
    /**
     * Never assigned in this class, yet many methods call through it, so it must be set before
     * they are used; isReady reports whether it is.
     */
    public BluetoothGatt gatt = null;
    /**
     * Holds the boot service that setUpServices picks when the main service is absent; it is null
     * until then, or if that service is missing too.
     */
    public BluetoothGattService gattService = null;
    private final IBinder binder = new GalaxyBinder(this);
    /**
     * Set only at the end of the normal branch of setUpServices; sendBytes drops data while it is
     * null.
     */
    private BluetoothGattCharacteristic writeChar = null;
    private BluetoothProfile.ServiceListener profileListener = new GalaxyProfileListener(this);
    private BluetoothGattCallback gattCallback = new GalaxyGattCallback(this);

    /**
     * Hands the private callback instance to any caller that holds the service.
     */
    public static BluetoothGattCallback getGattCallback(API17GalaxyService service) {
        return service.gattCallback;
    }

    @Override
    protected void initService() {
        // The setup runs only once an adapter has been found. If none exists, adapter stays null,
        // so the next call tries again and shows the toast again.
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                Log2.showToast(this, getString(R.string.no_support_ble));
            } else {
                if (gatt == null) {
                    // The proxy goes to profileListener instead of being returned, so this call
                    // does not set gatt.
                    BluetoothGattAdapter.getProfileProxy(this, profileListener, BluetoothProfile.GATT);
                }
            }
        }
    }

    @Override
    public void setUpServices(BluetoothDevice device, boolean firstConnect) {
        // Whether this service exists, together with the device name, picks one of the three
        // branches below.
        BluetoothGattService service = this.gatt.getService(device, GattUuids.serviceUuid);
        String deviceName = device.getName();
        // Normal devices must expose the main service, boot-mode devices must not
        if ((service == null && ("LANVAVIK One".equals(deviceName) || "LANVAVIK Two".equals(deviceName))) || (service != null && ("LANVAVIK Two Boot".equals(deviceName) || "LANVAVIK One Boot".equals(deviceName)))) {
            // Name and service disagree, for example a device named LANVAVIK One without the main
            // service or LANVAVIK One Boot with it. Only message 30 is sent, and no field changes.
            if (MyApp.mainHandler != null) {
                MyApp.mainHandler.sendEmptyMessage(30);
            }
        } else if (service == null) {
            // Reached for a boot name, or any name other than the two normal ones, when the main
            // service is absent. A missing boot service leaves gattService null, and
            // getOadCharacteristicCount then returns 0.
            this.gattService = this.gatt.getService(device, GattUuids.oadServiceUuid);
            if (this.clientHandler != null) {
                this.clientHandler.sendEmptyMessage(29);
            }
        } else {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.notifyCharUuid);
            // Unless both the notify characteristic and its client configuration descriptor exist,
            // nothing else happens: no message is sent and writeChar is not set.
            if (characteristic != null) {
                this.gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.clientConfigUuid);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    this.gatt.writeDescriptor(descriptor);
                    Log2.log("配置成功，可以进行和蓝牙模块的数据传递了！");
                    // Message 4 on a first connection and 37 otherwise, each carrying the device.
                    if (firstConnect) {
                        this.clientHandler.sendMessage(this.clientHandler.obtainMessage(4, device));
                    } else {
                        this.clientHandler.sendMessage(this.clientHandler.obtainMessage(37, device));
                    }
                    // Taken last, so sendBytes does nothing until setup has reached this point.
                    this.writeChar = service.getCharacteristic(GattUuids.writeCharUuid);
                }
            }
        }
    }

    @Override
    public void startAutoConnect(String address) {
        MyApp.isReconnecting = true;
        // The address is not used. The parent's reconnect timer starts with argument 1, where
        // API18Service passes 2.
        this.mode = 100;
        startReconnectTimer(1);
    }

    @Override
    public void setScanning(boolean on) {
        if (on) {
            Log2.log("开始搜索蓝牙设备...");
            // Scanning runs through gatt, so it needs the profile proxy in place.
            this.gatt.startScan();
        } else {
            Log2.log("停止搜索蓝牙设备...");
            this.gatt.stopScan();
        }
    }

    @Override
    public void sendBytes(byte[] bytes) {
        if (this.writeChar != null) {
            // Does nothing until setUpServices has found the write characteristic.
            this.writeChar.setValue(bytes);
            // The write result is not checked, and gattBusy is not set for these writes.
            this.gatt.writeCharacteristic(this.writeChar);
        }
    }

    // Waits in 10 ms steps while an operation is pending; false on timeout
    @Override
    public boolean waitForIdle(int delay) {
        // The counter drops before each check. With delay 100, i starts at 10, giving at most 9
        // checks about 10 ms apart. Any delay below 20 returns false without reading gattBusy.
        int i = delay / 10;
        while (true) {
            i--;
            if (i <= 0) {
                // i is at most 0 here, so this is always false, which is the timeout result.
                return i > 0;
            } else if (!this.gattBusy) {
                return true;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // After an interrupt is logged, the loop keeps polling.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean setCharacteristicNotification(int characteristicIndex, boolean enable) {
        // This boot-mode call needs gattService from the boot branch of setUpServices, and it
        // fails while an earlier call has left gattBusy set.
        if (!canWriteOad()) {
            return false;
        }
        if (characteristicIndex != 0 && characteristicIndex != 1) {
            return false;
        }
        List<BluetoothGattCharacteristic> characteristics = this.gattService.getCharacteristics();
        // The boot service must have exactly two characteristics; the index is a position in the
        // list that getCharacteristics returns.
        if (characteristics.size() != 2) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = characteristics.get(characteristicIndex);
        // Each early return of false leaves gattBusy unchanged.
        if (!this.gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.clientConfigUuid);
        if (descriptor == null) {
            return false;
        }
        if (enable) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        // Set before the write so waitForIdle waits. Nothing in this class clears it. While it is
        // true, canWriteOad rejects further boot calls.
        this.gattBusy = true;
        return this.gatt.writeDescriptor(descriptor);
    }

    @Override
    public boolean writeCharacteristic(int characteristicIndex, byte[] command) {
        if (!canWriteOad()) {
            return false;
        }
        // Only index 0 or 1 with a non-null command gets written; any other input falls through to
        // false.
        if (characteristicIndex == 0 || characteristicIndex == 1) {
            if (command != null) {
                List<BluetoothGattCharacteristic> characteristics = this.gattService.getCharacteristics();
                if (characteristics.size() != 2) {
                    return false;
                }
                BluetoothGattCharacteristic characteristic = characteristics.get(characteristicIndex);
                if (characteristic == null) {
                    return false;
                }
                characteristic.setValue(command);
                // gattBusy is not set here, so this write does not block later boot calls.
                return this.gatt.writeCharacteristic(characteristic);
            }
        }
        return false;
    }

    @Override
    public boolean connect(BluetoothDevice device) {
        // Logs only whether the argument is null.
        Log2.log(Boolean.valueOf(device == null) + "");
        // Passing null while a device is stored also clears it and servicesDiscovered, because
        // equals(null) is false.
        if (this.device != null) {
            // Switching to another device resets servicesDiscovered. Reconnecting the same device leaves servicesDiscovered as
            // it was.
            if (!this.device.equals(device)) {
                servicesDiscovered = false;
                this.device = device;
            }
        } else {
            this.device = device;
        }
        // ConnectThread gets the argument as passed. true is returned without waiting for the
        // connection.
        new ConnectThread(this, device).start();
        return true;
    }

    @Override
    protected IBinder createBinder() {
        return this.binder;
    }

    @Override
    public void disconnect(BluetoothDevice device) {
        Log2.log("调用了断开连接");
        // With a null argument, the stored device's connection is cancelled; device and gatt keep
        // their values.
        if (device == null) {
            this.gatt.cancelConnection(this.device);
        } else {
            this.gatt.cancelConnection(device);
        }
    }

    @Override
    public void discoverServices(BluetoothDevice device) {
        // The Samsung SDK discovers services per device, so the argument is passed through.
        this.gatt.discoverServices(device);
    }

    @Override
    public boolean reconnect() {
        // Returns true as soon as the thread has started.
        new ReconnectThread(this).start();
        return true;
    }

    /**
     * Does nothing; gatt, gattService and writeChar keep their values.
     */
    @Override
    public void release() {
    }

    @Override
    public int getOadCharacteristicCount() {
        // Returns 0 when boot mode was never entered; otherwise the size, which the boot calls
        // require to be exactly 2.
        if (this.gattService == null || this.gattService.getCharacteristics() == null) {
            return 0;
        }
        return this.gattService.getCharacteristics().size();
    }

    @Override
    public boolean isReady() {
        // True once gatt is set, whatever the connection state.
        return this.gatt != null;
    }

    public boolean canWriteOad() {
        // All three must hold: initService found an adapter, gatt is set, and no boot call has
        // left gattBusy true.
        if (this.adapter == null || this.gatt == null || this.gattBusy) {
            return false;
        }
        return true;
    }
}
