/*
 * Manages the link to a Bluetooth LE device through the Android platform API. initService takes
 * the adapter. connect opens a BluetoothGatt with gattCallback or reuses the current one, and
 * disconnect or release close it and set gatt to null, so the next connect or reconnect opens a
 * new one. After discovery, setUpServices puts the device in one of two modes. In normal mode it
 * turns on notifications, starts the controller's sync timers and mail check, and keeps the write
 * characteristic for sendBytes; in boot mode it keeps the boot service used by
 * setCharacteristicNotification, writeCharacteristic and getOadCharacteristicCount. Results are
 * sent as message codes to MyApp.mainHandler and clientHandler, and both boot writes set gattBusy,
 * which canWriteOad checks and waitForIdle polls.
 */
package com.lanvavik.sz80net.zlblewristband.serv;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.IBinder;

import com.lanvavik.one.activity.MyApp;

import java.util.List;

import unnamed.GattCallback;
import unnamed.GattUuids;
import unnamed.ScanCallback;
import unnamed.ServiceBinder;
import unnamed.Log2;

public class API18Service extends API17And18ParentService {

    /**
     * Null until initService runs; setScanning calls through it.
     */
    private BluetoothAdapter adapter;
    private BluetoothManager bluetoothManager;
    /**
     * Replaced when connecting to a different device and set to null by disconnect and release;
     * isReady and canWriteOad test it.
     */
    public BluetoothGatt gatt = null;
    public BluetoothGattService gattService = null;
    /**
     * Set only by the normal branch of setUpServices and never cleared here, so it stays set after
     * disconnect.
     */
    private BluetoothGattCharacteristic writeChar = null;
    private final IBinder binder = new ServiceBinder(this);
    private final BluetoothGattCallback gattCallback = new GattCallback(this);
    /**
     * The same instance is passed to startLeScan and stopLeScan, which is how stopLeScan finds the
     * scan to end.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this);

    @Override
    protected void initService() {
        Log2.log("启动服务...");
        this.bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is taken once here. canWriteOad rejects boot calls while it is
        // null.
        this.adapter = this.bluetoothManager.getAdapter();
        Log2.log("MyApp.isDis=" + MyApp.manualDisconnect + ",MyApp.isBind=" + MyApp.isBind);
    }

    @Override
    public void setUpServices(BluetoothDevice device, boolean firstConnect) {
        // The lookup runs on gatt's own connected device, so the argument is used only for its
        // name and in the messages.
        BluetoothGattService service = this.gatt.getService(GattUuids.serviceUuid);
        String deviceName = device.getName();
        // Normal devices must expose the main service, boot-mode devices must not
        if ((service == null && ("LANVAVIK One".equals(deviceName) || "LANVAVIK Two".equals(deviceName))) || ((service != null && ("LANVAVIK Two Boot".equals(deviceName) || "LANVAVIK One Boot".equals(deviceName))))) {
            // Name and service disagree, for example LANVAVIK Two without the main service. Only
            // message 30 is sent, and no field changes.
            if (MyApp.mainHandler != null) {
                MyApp.mainHandler.sendEmptyMessage(30);
            }
        } else if (service == null) {
            // Boot mode: keep the boot service for setCharacteristicNotification, writeCharacteristic and getOadCharacteristicCount.
            this.gattService = this.gatt.getService(GattUuids.oadServiceUuid);
            // A missing boot service leaves gattService null, and getOadCharacteristicCount then
            // gives 0.
            if (this.clientHandler != null) {
                this.clientHandler.sendEmptyMessage(29);
            }
        } else {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.notifyCharUuid);
            // Without the notify characteristic or its descriptor, nothing below runs: no timers,
            // no message and no writeChar.
            if (characteristic != null) {
                this.gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.clientConfigUuid);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    this.gatt.writeDescriptor(descriptor);
                    Log2.log("配置成功，可以进行和蓝牙模块的数据传递了！");
                    // The timers and mail check start before clientHandler is told about the
                    // connection.
                    if (MyApp.bluetoothController != null) {
                        MyApp.bluetoothController.startSyncTimers();
                        MyApp.bluetoothController.startMailCheck();
                    }
                    // Message 4 on a first connection and 37 otherwise; each is skipped when
                    // clientHandler is null.
                    if (firstConnect) {
                        if (this.clientHandler != null) {
                            this.clientHandler.sendMessage(this.clientHandler.obtainMessage(4, device));
                        }
                    } else if (this.clientHandler != null) {
                        this.clientHandler.sendMessage(this.clientHandler.obtainMessage(37, device));
                    }
                    // Taken last, so sendBytes does nothing until this point.
                    this.writeChar = service.getCharacteristic(GattUuids.writeCharUuid);
                }
            }
        }
    }

    @Override
    public void startAutoConnect(String address) {
        MyApp.isReconnecting = true;
        // The address is ignored. The parent's reconnect timer starts with argument 2, where the
        // Galaxy service passes 1.
        this.mode = 100;
        startReconnectTimer(2);
    }

    @Override
    public void setScanning(boolean on) {
        if (on) {
            Log2.log("扫描设备...");
            // Needs initService to have set adapter.
            this.adapter.startLeScan(this.scanCallback);
        } else {
            Log2.log("停止扫描设备...");
            this.adapter.stopLeScan(this.scanCallback);
        }
    }

    @Override
    public void sendBytes(byte[] bytes) {
        // After disconnect or release gatt is null, so data is dropped without notice even though
        // writeChar is still set.
        if (this.writeChar != null && this.gatt != null) {
            this.writeChar.setValue(bytes);
            // The result is ignored, and gattBusy is not set for these writes.
            this.gatt.writeCharacteristic(this.writeChar);
        }
    }

    // Waits in 10 ms steps while an operation is pending; false on timeout
    @Override
    public boolean waitForIdle(int delay) {
        // The counter drops before each check. With delay 50, i starts at 5, giving at most 4
        // checks 10 ms apart. Below 20 the method returns false at once.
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
        // Needs the boot service from setUpServices, and fails while an earlier boot write has
        // left gattBusy set.
        if (!canWriteOad()) {
            return false;
        }
        if (characteristicIndex != 0 && characteristicIndex != 1) {
            return false;
        }
        List<BluetoothGattCharacteristic> characteristics = this.gattService.getCharacteristics();
        // Exactly two characteristics are expected; the index is a position in the list that
        // getCharacteristics returns.
        if (characteristics.size() != 2) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = characteristics.get(characteristicIndex);
        // Every failure up to this point returns false with gattBusy unchanged.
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
        // Set before the write so waitForIdle waits. No code in this class clears it, so boot
        // calls stay blocked until it is cleared.
        this.gattBusy = true;
        return this.gatt.writeDescriptor(descriptor);
    }

    @Override
    public boolean writeCharacteristic(int characteristicIndex, byte[] command) {
        if (!canWriteOad()) {
            return false;
        }
        // Only index 0 or 1 with a non-null command gets written; any other input returns false.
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
                // Set before the write so a following waitForIdle waits for it to complete.
                this.gattBusy = true;
                // If the write cannot be started, false is returned but gattBusy stays true.
                return this.gatt.writeCharacteristic(characteristic);
            }
        }
        return false;
    }

    @Override
    public boolean connect(BluetoothDevice device) {
        // A new or different device drops servicesDiscovered and opens a fresh gatt with autoConnect false.
        if (this.device == null || !this.device.equals(device)) {
            Log2.log("alreadyConnectSuccessBLE == null");
            this.servicesDiscovered = false;
            this.device = device;
            if (this.gatt != null) {
                // Closing the old client before opening one for the new device leaves only one
                // client open.
                this.gatt.close();
            }
            // autoConnect is false, so this is a direct connection attempt rather than a
            // background wait for the device.
            this.gatt = this.device.connectGatt(this, false, this.gattCallback);
        } else {
            Log2.log("alreadyConnectSuccessBLE != null");
            // Same device after disconnect or release: gatt is null, so a new client is opened.
            if (this.gatt == null) {
                this.servicesDiscovered = false;
                this.gatt = this.device.connectGatt(this, false, this.gattCallback);
            } else {
                Log2.log("mBluetoothGatt != null");
                // Same device with gatt still kept: the existing client reconnects.
                this.gatt.connect();
            }
        }
        // True in every branch; connection results arrive through gattCallback.
        return true;
    }

    @Override
    protected IBinder createBinder() {
        return this.binder;
    }

    /**
     * The argument is ignored; the stored gatt is the one torn down.
     */
    @Override
    public void disconnect(BluetoothDevice device) {
        Log2.log("执行断开..");
        // Disconnect, then close. Nulling gatt makes reconnect and connect open a fresh
        // one. Nothing happens unless both gatt and device are set.
        if (this.gatt != null && this.device != null) {
            this.gatt.disconnect();
            this.gatt.close();
            this.gatt = null;
        }
    }

    @Override
    public void discoverServices(BluetoothDevice device) {
        // The argument is ignored; this runs on the current gatt, which must not be null.
        this.gatt.discoverServices();
    }

    @Override
    public boolean reconnect() {
        // Follows connect's same-device branch for the stored device: a new client when gatt is
        // null, otherwise gatt.connect(). With no stored device nothing happens, yet true is
        // returned.
        if (this.gatt == null) {
            Log2.log("mBluetoothGatt == null");
            if (this.device != null) {
                this.servicesDiscovered = false;
                this.gatt = this.device.connectGatt(this, false, this.gattCallback);
            }
        } else {
            Log2.log("mBluetoothGatt != null");
            this.gatt.connect();
        }
        return true;
    }

    @Override
    public void release() {
        if (this.gatt != null) {
            // Closes without disconnecting first. Setting gatt to null makes isReady false and
            // makes the next connect or reconnect open a new client.
            this.gatt.close();
            this.gatt = null;
            Log2.log("执close断开..close................");
        }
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
        // All three must hold: initService found an adapter, gatt is set, and no boot write has
        // left gattBusy true.
        if (this.adapter == null || this.gatt == null || this.gattBusy) {
            return false;
        }
        return true;
    }
}
