package com.minonix.pudding.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态工具.
 */
public class NetworkUtil {

    /** getNetworkState: connected over Wi-Fi. */
    private static final int NETWORK_WIFI = 0;
    /** getNetworkState: connected over the mobile network (or another type). */
    private static final int NETWORK_MOBILE = 1;
    /** getNetworkState: not connected. */
    private static final int NETWORK_NONE = 2;

    /**
     * @return NETWORK_WIFI (0), NETWORK_MOBILE (1) or NETWORK_NONE (2)
     */
    public static int getNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }

    /**
     * @return "wifi", "mobile" or "none", matching getNetworkState
     */
    public static String getNetState(Context context) {
        int state = getNetworkState(context);
        if (state == NETWORK_WIFI) {
            return "wifi";
        } else if (state == NETWORK_MOBILE) {
            return "mobile";
        }
        return "none";
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkState(context) != NETWORK_NONE;
    }

    /**
     * @return the MAC address of the Wi-Fi interface ("xx:xx:..."), or null when unknown
     */
    public static String getMac(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
