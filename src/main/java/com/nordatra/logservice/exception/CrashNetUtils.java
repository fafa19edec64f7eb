package com.nordatra.logservice.exception;

import android.content.Context;
import android.util.Log;

import com.nordatra.baselibrary.BaseConstants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传崩溃文件: multipart POST 到 BaseConstants.HOST 的 /crash/upload
 */
public class CrashNetUtils {

    private static final String TAG = "CrashNetUtils";
    private static final String BOUNDARY = "----CrashUploadBoundary";

    /**
     * Posts the file with the device id, crash type (CrashUploadService.CRASH_TYPE_JAVA or
     * CRASH_TYPE_NATIVE) and process name. True only when the server answers 200.
     */
    public static boolean uploadCrash(Context context, String path, String imei, int type, String process) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(BaseConstants.HOST + "/crash/upload").openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeField(out, "imei", imei);
            writeField(out, "type", String.valueOf(type));
            writeField(out, "process", process);
            writeFile(out, "file", new File(path));
            out.writeBytes("--" + BOUNDARY + "--\r\n");
            out.close();
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.e(TAG, "upload " + path + " failed", e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeField(DataOutputStream out, String name, String value) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(String.valueOf(value).getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static void writeFile(DataOutputStream out, String name, File file) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n");
        out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.writeBytes("\r\n");
    }
}
