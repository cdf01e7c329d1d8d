/*
 * Stand-in for the Samsung BLE SDK, which no package registry serves: the members this app calls
 * only. It is used only on API 17 (API17GalaxyService), where there is no device behind it.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

/** Receives the proxy's events; every method does nothing unless overridden. */
public abstract class BluetoothGattCallback {

    public void onAppRegistered(int status) {
    }

    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
    }

    public void onServicesDiscovered(BluetoothDevice device, int status) {
    }

    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
    }

    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
    }

    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
    }

    public void onReliableWriteCompleted(BluetoothDevice device, int status) {
    }

    public void onReadRemoteRssi(BluetoothDevice device, int rssi, int status) {
    }
}
