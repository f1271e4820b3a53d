/*
 * Integer codes for three Wi-Fi states: unconnected, connecting and connected.
 */
package com.obrerix.trailer_camera;

public class AppContants
{


    public static final int WIFI_STATE_UNCONNECT = 0;
    public static final int WIFI_STATE_ON_CONNECTING = 1;
    public static final int WIFI_STATE_CONNECT = 2;

}
