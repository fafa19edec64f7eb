/*
 * Reads the current process name from /proc/self/cmdline, which holds the name as zero-terminated
 * bytes.
 */
package com.nordatra.logservice.exception;

import android.util.Log;

import java.io.FileInputStream;

public class CrashUtils {
    /**
     * 获得当前进程的名字
     */
    public static String getCurrentProcessName() {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[32];
            int count = 0;
            int nextChar;
            // Reading stops at the first zero byte, at end of stream (-1), or after 32 bytes, so a
            // longer name is cut to its first 32 bytes.
            while ((nextChar = fin.read()) > 0 && count < buffer.length) {
                buffer[count] = (byte) nextChar;
                ++count;
            }
            // An empty file or a leading zero byte gives null, and so does any exception.
            if (count <= 0) {
                return null;
            }
            return new String(buffer, 0, count, "UTF-8");
        } catch (Exception e) {
            Log.e("", "", e);
            return null;
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
