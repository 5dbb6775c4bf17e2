package com.elvarel.launcher.utils;

import android.bluetooth.BluetoothAdapter;

public class BTManager {

    /**
     * Switches Bluetooth off when it is on and on when it is off; a device without Bluetooth is
     * left alone.
     */
    public static void toggle() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (adapter.isEnabled()) {
            adapter.disable();
        } else {
            adapter.enable();
        }
    }
}
