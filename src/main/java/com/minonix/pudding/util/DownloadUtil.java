package com.minonix.pudding.util;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

/**
 * 文件下载 (xUtils HttpUtils). The callback is called on the main thread.
 */
public class DownloadUtil {

    private static final String TAG = "DownloadUtil";

    public interface DownloadCallback {
        /** The whole file is at filePath. */
        void success() throws IOException;

        /** Progress; total is -1 when the server sends no length. */
        void downloading(long total, long current, boolean isUploading);

        /** The download failed; error carries the HTTP status when there was one. */
        void fail(HttpException error, String msg);
    }

    /**
     * Downloads url into the file filePath (its folder is created; a failed download leaves no
     * partial file). fileName names the download in the log.
     */
    public static void download(Context context, String url, final String fileName,
            final String filePath, final DownloadCallback callback) {
        MLog.logi(TAG, "download " + fileName + " from " + url + " to " + filePath);
        new HttpUtils().download(url, filePath, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                callback.downloading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                try {
                    callback.success();
                } catch (IOException e) {
                    MLog.loge(TAG, "download " + fileName + " success handling failed:" + e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MLog.loge(TAG, "download " + fileName + " failed:" + msg);
                new File(filePath).delete();
                callback.fail(error, msg);
            }
        });
    }
}
