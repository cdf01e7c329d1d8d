/*
 * Stand-in for the Samsung BLE SDK, which no package registry serves: the members this app calls
 * only. It is used only on API 17 (API17GalaxyService), where there is no device behind it.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The GATT profile proxy: one object serves every device, so calls name the device. */
public class BluetoothGatt implements BluetoothProfile {

    public boolean registerApp(BluetoothGattCallback callback) {
        return false;
    }

    public void unregisterApp() {
    }

    public boolean startScan() {
        return false;
    }

    public void stopScan() {
    }

    public boolean connect(BluetoothDevice device, boolean autoConnect) {
        return false;
    }

    public void cancelConnection(BluetoothDevice device) {
    }

    public boolean discoverServices(BluetoothDevice device) {
        return false;
    }

    public BluetoothGattService getService(BluetoothDevice device, UUID uuid) {
        return null;
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return false;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return false;
    }

    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return false;
    }

    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        return new ArrayList<BluetoothDevice>();
    }

    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
        return new ArrayList<BluetoothDevice>();
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        return STATE_DISCONNECTED;
    }

    // The next three are hidden members of BluetoothProfile in the platform jar this builds against.

    public void onServiceConnected(IBinder service) {
    }

    public void onServiceDisconnected() {
    }

    public BluetoothAdapter getAdapter() {
        return null;
    }
}
