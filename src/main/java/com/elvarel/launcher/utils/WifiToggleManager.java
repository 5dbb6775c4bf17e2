/*
 * Switches Wi-Fi through the WifiManager of the application context. toggle reads the current
 * state and sets its opposite, setWifi sets a given state, and both do nothing when the service is
 * missing.
 */
package com.elvarel.launcher.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiToggleManager {

    public static void toggle(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
        }
    }

    public static void setWifi(Context context, boolean on) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(on);
        }
    }

    private static WifiManager getWifiManager(Context context) {
        // The application context avoids leaking the caller through the Wi-Fi manager.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
