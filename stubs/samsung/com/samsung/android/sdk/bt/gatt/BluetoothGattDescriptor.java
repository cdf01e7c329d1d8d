/*
 * Stand-in for the Samsung BLE SDK, which no package registry serves: the members this app calls
 * only. It is used only on API 17 (API17GalaxyService), where there is no device behind it.
 */
package com.samsung.android.sdk.bt.gatt;

/** A descriptor, such as the client configuration that turns notifications on and off. */
public class BluetoothGattDescriptor {

    public static final byte[] ENABLE_NOTIFICATION_VALUE = {0x01, 0x00};
    public static final byte[] DISABLE_NOTIFICATION_VALUE = {0x00, 0x00};

    public void setValue(byte[] value) {
    }
}
