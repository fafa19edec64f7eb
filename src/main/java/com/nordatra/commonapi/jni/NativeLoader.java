package com.nordatra.commonapi.jni;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * 当System.loadLibrary失败时, 按路径加载so: 先找应用的native库目录, 再找应用files目录
 */
public class NativeLoader {

    private static final String TAG = "NativeLoader";

    /**
     * Loads lib&lt;lib&gt;.so from the app's native library directory, or else lib&lt;name&gt;.so
     * from its files directory. Returns false, without throwing, when neither loads.
     */
    public static boolean load(Context context, String lib, String name) {
        if (context == null) {
            return false;
        }
        File[] candidates = new File[]{
                new File(context.getApplicationInfo().nativeLibraryDir, "lib" + lib + ".so"),
                new File(context.getFilesDir(), "lib" + name + ".so")};
        for (File file : candidates) {
            if (!file.exists()) {
                continue;
            }
            try {
                System.load(file.getAbsolutePath());
                return true;
            } catch (Throwable e) {
                Log.e(TAG, "load " + file + " failed", e);
            }
        }
        return false;
    }
}
