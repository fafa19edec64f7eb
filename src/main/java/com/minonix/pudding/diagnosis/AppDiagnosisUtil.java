package com.minonix.pudding.diagnosis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minonix.pudding.util.MLog;

/**
 * 应用诊断: on the server's request (push 2005) the app logs in full for a while so that a
 * problem can be followed; afterwards logging goes back to how it was.
 */
public class AppDiagnosisUtil {

    private static final String TAG = "AppDiagnosisUtil";
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static boolean diagnosing;
    private static boolean appDebugBefore;
    private static boolean logServiceDebugBefore;

    private static final Runnable END = new Runnable() {
        @Override
        public void run() {
            com.nordatra.app.DebugConstants.DEBUG = appDebugBefore;
            com.nordatra.logservice.DebugConstants.DEBUG = logServiceDebugBefore;
            diagnosing = false;
            MLog.loge(TAG, "app diagnosis ended");
        }
    };

    /**
     * Turns on debug logging for the given number of seconds; a new request while one runs
     * restarts the period.
     */
    public static synchronized void beginAppDiagnosis(Context context, int seconds) {
        HANDLER.removeCallbacks(END);
        if (!diagnosing) {
            appDebugBefore = com.nordatra.app.DebugConstants.DEBUG;
            logServiceDebugBefore = com.nordatra.logservice.DebugConstants.DEBUG;
            diagnosing = true;
        }
        com.nordatra.app.DebugConstants.DEBUG = true;
        com.nordatra.logservice.DebugConstants.DEBUG = true;
        MLog.loge(TAG, "app diagnosis started for " + seconds + " s");
        HANDLER.postDelayed(END, seconds * 1000L);
    }
}
