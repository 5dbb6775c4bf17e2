package com.elvarel.launcher.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

public class ApManager {

    private static ApManager instance;

    /**
     * The hotspot stays up while this reservation is held; closing it switches the hotspot off.
     */
    private WifiManager.LocalOnlyHotspotReservation reservation;

    public static ApManager getInstance() {
        if (instance == null) {
            instance = new ApManager();
        }
        return instance;
    }

    /**
     * From API 26 apps may only start the local-only hotspot; below that the hidden
     * setWifiApEnabled switches the tethering hotspot, with Wi-Fi off first.
     */
    public void makeHotSpotOnandOff(Context context, boolean on) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!on && reservation != null) {
                    reservation.close();
                    reservation = null;
                } else if (on && reservation == null) {
                    // Refused with a SecurityException until the location permission is granted.
                    wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                        @Override
                        public void onStarted(WifiManager.LocalOnlyHotspotReservation started) {
                            reservation = started;
                        }
                    }, null);
                }
                return;
            }
            if (on) {
                wifiManager.setWifiEnabled(false);
            }
            wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(wifiManager, null, on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
