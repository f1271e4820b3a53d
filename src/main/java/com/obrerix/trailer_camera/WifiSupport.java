package com.obrerix.trailer_camera;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiSupport {

    /**
     * Asks the system for a new Wi-Fi scan; the results arrive as SCAN_RESULTS_AVAILABLE_ACTION.
     */
    @SuppressWarnings("deprecation")
    public static void startScan(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
    }
}
