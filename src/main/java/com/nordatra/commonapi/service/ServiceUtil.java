/*
 * Checks whether a service with the given class name is among the services ActivityManager reports
 * as running, comparing the names without regard to case.
 */
package com.nordatra.commonapi.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.util.List;

/**
 * <pre>
 *     desc   : Service帮助类
 * </pre>
 */
public class ServiceUtil {

    /**
     * 判断服务是否开启
     */
    public static boolean isRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        // Only up to 100 running services are returned, so a service beyond that count is reported
        // as not running.
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        for (RunningServiceInfo info : serviceList) {
            if (info.service.getClassName().equalsIgnoreCase(className)) {
                return true;
            }
        }
        return false;
    }
}
