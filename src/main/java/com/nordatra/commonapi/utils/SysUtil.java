package com.nordatra.commonapi.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 系统信息
 */
public class SysUtil {

    /**
     * The device id of the phone, or null when there is none or the app may not read it
     * (READ_PHONE_STATE not granted).
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
