/*
 * Stand-in for the Samsung BLE SDK, which no package registry serves: the members this app calls
 * only. It is used only on API 17 (API17GalaxyService), where there is no device behind it.
 */
package com.samsung.android.sdk.bt.gatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A service found on a device, with its characteristics. */
public class BluetoothGattService {

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        return null;
    }

    public List<BluetoothGattCharacteristic> getCharacteristics() {
        return new ArrayList<BluetoothGattCharacteristic>();
    }
}
