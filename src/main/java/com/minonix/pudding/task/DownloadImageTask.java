/*
 * Downloads the file at a URL to a local path on a background thread and returns whether the file
 * is there afterwards. An existing non-empty file counts as done without any network access.
 * Otherwise it needs mounted external storage, sends a GET with 30 s connect and 60 s read
 * timeouts, accepts only HTTP 200 and copies the body in 4 KB chunks. Any failure is stored in
 * excption, and a partly written file is removed.
 */
package com.minonix.pudding.task;

import android.content.Context;
import android.os.Environment;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 业务：下载图片
 *
 */
public class DownloadImageTask extends CommonTask {

    /**
     * DownloadImageTask Constructor.
     * @param ctx  Context
     * @param listener  OnTaskExecuteListener
     */
    public DownloadImageTask(Context ctx, OnTaskExecuteListener listener) {
        // The Context argument is not kept; only the listener goes to the superclass.
        super(listener);
    }
    /**
     * <pre>
     * 参数顺序：
     *      1：URL
     *      2：文件的路径
     * </pre>
     */
    @Override
    protected Boolean doInBackground(Object... params) {
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        boolean result = false;
        try {
            // params[0] is the URL and params[1] the target path; fewer than two elements throw
            // inside the try and end up in excption.
            String imageUrl = params[0].toString();
            String saveFile = params[1].toString();
            File file = new File(saveFile);
            // A zero-length file is downloaded again rather than treated as done.
            if (file.exists() && file.isFile() && file.length() > 0) {
                return true;
            }
            String state = Environment.getExternalStorageState();
            // Any state other than MEDIA_MOUNTED stops here with the localized no-SD-card
            // message, which the catch below stores in excption.
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                throw new Exception(GlobalApplication.mApp.getString(R.string.no_sd_card));
            }
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60 * 1000);
            conn.setRequestProperty("Content-Type", "text/plain");
            conn.setRequestProperty("charset", "utf-8");
            conn.connect();
            int responseCode = conn.getResponseCode();
            // For example, 404 becomes an IOException reading "HTTP response 404" and the method
            // returns false.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP response " + responseCode);
            }
            InputStream inputStream = conn.getInputStream();
            fos = new FileOutputStream(new File(saveFile));
            int ch = 0;
            byte[] buffer = new byte[4096];
            while ((ch = inputStream.read(buffer)) != -1) {
                // Only the ch bytes actually read are written, so a final short chunk is not
                // padded out to 4096 bytes.
                fos.write(buffer, 0, ch);
            }
            fos.flush();
            fos.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
            // A non-null fos means the output file was opened, so whatever part was written is
            // deleted. Failures before that point leave any existing file untouched.
            if (fos != null) {
                new File(params[1].toString()).delete();
            }
            if (e instanceof IOException && e.getMessage() != null) {
                // This only matches when the message contains ENOSPC after its first character.
                if (e.getMessage().indexOf("ENOSPC") > 0) {
                    excption = new Exception(GlobalApplication.mApp
                            .getString(R.string.sd_card_no_more_space));
                }
            }
        } finally {
            // On the failure path the stream is still open here, so it is closed here. Errors
            // while closing or disconnecting are only printed.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
