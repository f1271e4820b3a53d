/*
 * Listens for Wi-Fi broadcasts and logs each state it sees. Only network-state changes reach the
 * rest of the app: DISCONNECTED posts the tag "WifiDisconnected" and CONNECTED posts
 * "WifiConnected" on the default EventBus. Changes to the Wi-Fi enabled state, the CONNECTING
 * state and new scan results are only logged.
 */
package com.obrerix.trailer_camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.simple.eventbus.EventBus;

public class WifiBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = "WifiBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int wifiState = intent.getIntExtra(
                    WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLING:
                    Log.e(TAG, "正在关闭");
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    Log.e(TAG, "已经关闭");
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    Log.e(TAG, "正在打开");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Log.e(TAG, "已经打开");
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    Log.e(TAG, "未知状态");
                    break;
                default:
                    break;
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

            // For this action, the extra carries the NetworkInfo whose state is checked below.
            NetworkInfo mNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if (NetworkInfo.State.DISCONNECTED == mNetworkInfo.getState())
            {
                Log.e(TAG, "wifi断开");
                // The payload is an empty string, and subscribers pick the event by its tag.
                EventBus.getDefault().post("", "WifiDisconnected");
            }

            else if (NetworkInfo.State.CONNECTED == mNetworkInfo.getState())
            {
                Log.e(TAG, "wifi连接上了1");
                EventBus.getDefault().post("", "WifiConnected");
            }
            else if (NetworkInfo.State.CONNECTING == mNetworkInfo.getState())
                 Log.e(TAG, "wifi正在连接");
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            Log.d(TAG, "网络列表变化了");

        }
    }

}
