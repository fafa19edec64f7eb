/*
 * Uploads crash reports from a background IntentService. Callers queue work through the two static
 * starters. A Java crash carries one file path. A native crash carries only a process name, and
 * the service scans that process's directory under the native crash folder for .dmp dumps. Each
 * intent runs on the service's worker thread, reads the device identifier and passes each file to
 * CrashNetUtils.uploadCrash. When the queue is empty, the service's destruction ends the whole
 * process.
 */
package com.nordatra.logservice.exception;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.nordatra.commonapi.utils.SysUtil;
import com.nordatra.logservice.DebugConstants;

import java.io.File;
import java.io.FileFilter;

public class CrashUploadService extends IntentService {
    /**
     * Java 崩溃日志
     */
    public static final int CRASH_TYPE_JAVA = 1;
    /**
     * Native 崩溃日志
     */
    public static final int CRASH_TYPE_NATIVE = 2;

    private static final String INTENT_EXTRA_CRASH_TYPE = "intent_extra_crash_type";
    private static final String INTENT_EXTRA_FILE_PATH = "intent_extra_file_path";
    private static final String INTENT_EXTRA_PROCESS_NAME = "intent_extra_process_name";
    private static final String TAG = "CrashUploadService";

    /**
     * Finds this process's name by matching the current pid against the ActivityManager's
     * running-process list, and returns null when no entry matches.
     */
    private static String getMyProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Queues a Java crash upload for one file. No crash-type extra is set, so onHandleIntent falls
     * back to CRASH_TYPE_JAVA. Any exception thrown while starting the service is printed and
     * swallowed, so callers never see a failure.
     */
    public static void startUploadCrashLog(Context context, String crashFilePath) {
        try {
            Intent intent = new Intent(context, CrashUploadService.class);
            intent.putExtra(INTENT_EXTRA_FILE_PATH, crashFilePath);
            intent.putExtra(INTENT_EXTRA_PROCESS_NAME, getMyProcessName(context));
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a native crash upload. Only the process name is sent, and the service builds the dump
     * directory from it, so it must be the same name used when that directory was created.
     */
    public static void startUploadNativeCrash(Context context, String processName) {
        try {
            Intent intent = new Intent(context, CrashUploadService.class);
            intent.putExtra(INTENT_EXTRA_CRASH_TYPE, CRASH_TYPE_NATIVE);
            intent.putExtra(INTENT_EXTRA_PROCESS_NAME, processName);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CrashUploadService() {
        super("CrashUploadService");
    }

    @Override
    public void onCreate() {
        if (DebugConstants.DEBUG)
            Log.i(TAG, "CrashUploadService oncreate");

        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing type extra defaults to Java, which is the case for every intent built by
        // startUploadCrashLog.
        int crashType = intent.getIntExtra(INTENT_EXTRA_CRASH_TYPE, CRASH_TYPE_JAVA);
        String processName = intent.getStringExtra(INTENT_EXTRA_PROCESS_NAME);
        String imei = SysUtil.getIMEI(this);

        if (DebugConstants.DEBUG)
            Log.i(TAG, "CrashUploadService upload imei:" + imei);

        if (crashType == CRASH_TYPE_NATIVE) {
            if (DebugConstants.DEBUG)
                Log.d(TAG, "begin upload native crash!");

            // The process name is appended directly to the native crash folder path, with no
            // separator added here.
            File filePath = new File(CrashFileHelper.getNativeCrashDir() + processName);
            File[] crashFiles = filePath.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String name = file.getAbsolutePath();
                    if (name.endsWith(".dmp")) {
                        if (DebugConstants.DEBUG)
                            Log.d(TAG, "accept:" + name);

                        return true;
                    } else
                        return false;
                }
            });

            // listFiles returns null when the directory does not exist or cannot be read. An
            // existing empty directory gives an empty array, and the loop does nothing.
            if (crashFiles == null) {
                return;
            }

            for (File crashFile : crashFiles) {
                String path = crashFile.getAbsolutePath();
                if (DebugConstants.DEBUG)
                    Log.i(TAG, "CrashUploadService upload native crash:" + path);

                // On failure the dump stays in place, so it is tried again the next time a native
                // upload is queued.
                if (CrashNetUtils.uploadCrash(this, path, imei, CRASH_TYPE_NATIVE, processName)) {
                    if (DebugConstants.DEBUG)
                        Log.i(TAG, "CrashUploadService upload native success! path:"
                                + crashFile.getAbsolutePath());

                    // 调试化, 处于调试的时候, 不删除崩溃文件
                    if (DebugConstants.DEBUG) {
                        // Adding .upload means the name no longer ends in .dmp, so the filter
                        // skips it on later runs; for example, a.dmp becomes a.dmp.upload.
                        String newName = path + ".upload";
                        if (DebugConstants.DEBUG)
                            Log.i(TAG, "CrashUploadService upload native success rename:" + newName);

                        crashFile.renameTo(new File(newName));
                    } else {
                        crashFile.delete();
                    }
                } else {
                    if (DebugConstants.DEBUG)
                        Log.i(TAG, "CrashUploadService upload native failed! path:"
                                + crashFile.getAbsolutePath());
                }
            }
        } else {
            if (DebugConstants.DEBUG)
                Log.d(TAG, "begin upload java crash!");

            String filePath = intent.getStringExtra(INTENT_EXTRA_FILE_PATH);
            if (DebugConstants.DEBUG)
                Log.i(TAG, "CrashUploadService onHandleIntent:" + filePath);

            // The Java crash file is neither renamed nor deleted here, whatever the result; the
            // outcome is only logged.
            if (CrashNetUtils.uploadCrash(this, filePath, imei, CRASH_TYPE_JAVA, processName)) {
                if (DebugConstants.DEBUG)
                    Log.i(TAG, "CrashUploadService upload success!");
            } else {
                if (DebugConstants.DEBUG)
                    Log.i(TAG, "CrashUploadService upload failed!");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (DebugConstants.DEBUG)
            Log.i(TAG, "CrashUploadService onDestroy");

        // This runs after IntentService has drained its queue and stopped itself. System.exit(1)
        // then ends the entire process hosting the service, not just the service.
        System.exit(1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so returning null refuses binding.
        return null;
    }
}
