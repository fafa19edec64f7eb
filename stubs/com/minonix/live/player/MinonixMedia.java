// Stand-in for the native live-media library's global entry points (libMinonixMedia), which is
// not available here. It keeps the log level and callback it is given.
package com.minonix.live.player;

import android.content.Context;

public class MinonixMedia {

    public interface MediaLogCallback {
        void OnNativeLog(String str);
    }

    private static Context appContext;
    private static int logLevel;
    private static MediaLogCallback logCallback;

    public static void nativeInit(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void nativeSetLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogCallBack(MediaLogCallback callback) {
        logCallback = callback;
    }
}
