package com.nordatra.logservice.exception;

import android.os.Environment;

import com.nordatra.logservice.log.GlobalConstant;

import java.io.File;

/**
 * 崩溃文件的存放目录
 */
public class CrashFileHelper {

    /**
     * Directory native dumps go to, ending with "/": one subdirectory per process is made under
     * it. Null when there is no external storage mounted.
     */
    public static String getNativeCrashDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + GlobalConstant.folderName + "/crash/native/";
    }

    public static void makeSurePathExists(File path) {
        if (!path.exists()) {
            path.mkdirs();
        }
    }
}
