/*
 * Stand-in for the Samsung BLE SDK, which no package registry serves: the members this app calls
 * only. It is used only on API 17 (API17GalaxyService), where there is no device behind it.
 */
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

/** A characteristic: its value, and its descriptors. */
public class BluetoothGattCharacteristic {

    private byte[] value;

    public BluetoothGattDescriptor getDescriptor(UUID uuid) {
        return null;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return this.value;
    }
}
