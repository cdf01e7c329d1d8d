/*
 * Stand-in for the Samsung BLE SDK, which no package registry serves: the members this app calls
 * only. It is used only on API 17 (API17GalaxyService), where there is no device behind it.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

/** Entry point: asks for the GATT profile proxy (profile 7), delivered to the listener. */
public class BluetoothGattAdapter {

    /** No Samsung BLE stack here, so no proxy is ever delivered. */
    public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        return false;
    }
}
