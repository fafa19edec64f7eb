/*
 * Registers a native crash handler that writes to a per-process directory, then queues the service
 * that uploads dumps left there by earlier crashes. The static block loads the breakpad library
 * first, and falls back to NativeLoader if System.loadLibrary throws.
 */
package com.nordatra.logservice.exception;

import android.content.Context;
import android.text.TextUtils;

import com.nordatra.commonapi.jni.NativeLoader;
import com.nordatra.logservice.Log4jApplication;

import java.io.File;

public class NativeCrash {

	/**
	 * Implemented in the loaded native library; it receives the per-process directory that the
	 * upload service later scans for .dmp files.
	 */
	public static native void initNativeCrash(String filePath);

	
	/**
     * Native crash 监听器注册
     */
	public static void initNativeCrashHandler(Context context) {
        String basePath = CrashFileHelper.getNativeCrashDir();
        if (TextUtils.isEmpty(basePath))
            return;

        String processName = CrashUtils.getCurrentProcessName();
        try {
            // A null process name becomes the text "null" in this path, and the upload service
            // builds the same path from the same value.
            String crashPath = basePath + processName;
            //生成目录
            CrashFileHelper.makeSurePathExists(new File(crashPath));
            initNativeCrash(crashPath);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        // 启动服务上传native日志
        CrashUploadService.startUploadNativeCrash(context, processName);
    }
	
	static {
		try {
			System.loadLibrary("breakpad");
		} catch (Throwable e) {
			NativeLoader.load(Log4jApplication.mLogApp, "breakpad", "breakpad");
			e.printStackTrace();
		}
	}
}
