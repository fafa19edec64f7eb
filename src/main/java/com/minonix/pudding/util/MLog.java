package com.minonix.pudding.util;

import android.util.Log;

import com.nordatra.app.DebugConstants;

/**
 * 日志工具类, 调试日志只在DebugConstants.DEBUG打开时输出
 */
public class MLog {

    private static final String TAG = "pudding";

    public static void logd(String msg) {
        logd(TAG, msg);
    }

    public static void logd(String tag, String msg) {
        if (DebugConstants.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logi(String msg) {
        logi(TAG, msg);
    }

    public static void logi(String tag, String msg) {
        if (DebugConstants.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void loge(String msg) {
        loge(TAG, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void loge(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void loge(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }
}
