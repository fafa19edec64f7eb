/*
 * Downloads an update package, shows its progress in a notification and installs it when its MD5
 * matches the expected value. Each start intent gives the URL and the expected MD5, and a static
 * downloadingUrl rejects a second start for the URL already in progress. The DownloadUtil
 * callbacks all update notification id 105. On success they check the file hash; on failure they
 * offer a retry. Each outcome's handler ends by clearing the URL and stopping the service.
 */
package com.minonix.pudding.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.nordatra.commonapi.secure.MD5Util;
import com.lidroid.xutils.exception.HttpException;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.util.DownloadUtil;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NotifyUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;

import java.io.File;

public class UpdateDownloadService extends Service {

    /**
     * Static so it outlives a single service instance within the process; null or empty means no
     * download is running.
     */
    private static String downloadingUrl;
    private NotificationCompat.Builder notificationBuilder;
    private String expectedMd5;

    @Override
    public void onCreate() {
        super.onCreate();
        MLog.logd("UpdateDownloadService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        String downloadUrl = intent.getStringExtra("EXTRA_APP_DOWNLOAD_URL");
        // These fields are reassigned on every start, including one for a repeated URL, and the
        // callbacks of the running download read them when they fire.
        expectedMd5 = intent.getStringExtra("extra_md5");
        notificationBuilder = NotifyUtil.showProgressNotifier(
                getResources().getString(R.string.title_download_apk),
                getResources().getString(R.string.progress_start_download), true);

        MLog.logi("UpdateDownloadService","currentDownloadingUrl:" + downloadingUrl +
                "     newUrl:" + downloadUrl);
        // A start for the URL already downloading only shows a tip; a new URL replaces
        // downloadingUrl and starts another download.
        if (!Util.isEmpty(downloadingUrl) && downloadingUrl.equals(downloadUrl)) {
            Toaster.show(R.string.update_repeat_download_tips);
        } else {
            Toaster.show(R.string.update_tips);
            downloadingUrl = downloadUrl;
            startDownload();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    private void startDownload() {
        final String filePath = FileUtil.getUpdateApkFilePath();
        if (Util.isEmpty(downloadingUrl)) {
            MLog.logd("UpdateDownloadService", "download apk url is null");
            return;
        }
        DownloadUtil.download(UpdateDownloadService.this ,downloadingUrl.trim(),
                "365family.apk", filePath, new DownloadUtil.DownloadCallback() {
            @Override
            public void success() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File apkFile = new File(FileUtil.getUpdateApkFilePath());
                    intent.setDataAndType(Uri.fromFile(apkFile),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Tapping the finished notice sends a view intent for the downloaded package
                    // file.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                            5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentText(getString(R.string.update_app_success))
                            .setProgress(0, 0 ,false)
                            .setContentIntent(pendingIntent);
                    NotifyUtil.mNotificationManager.notify(105, notificationBuilder.build());
                    String apkFilePath = FileUtil.getUpdateApkFilePath();
                    String md5 = MD5Util.getInstance().getFileHash(apkFilePath);
                    MLog.logd("UpdateDownloadService", "[UpdateDownloadService] local md5:" + md5
                            + " serverMD5:" + expectedMd5);
                    // Install happens only when the file exists and its hash equals expectedMd5,
                    // ignoring case. Otherwise the notice switches to the file-exception text with
                    // no tap action, and the file is deleted.
                    if (new File(apkFilePath).exists() &&
                            expectedMd5.equalsIgnoreCase(md5)) {
                        Util.installFile(getApplicationContext(), filePath);
                        MLog.logd("UpdateDownloadService", "[UpdateDownloadService] " +
                                "md5 match! go install!");
                    } else {
                        MLog.logd("UpdateDownloadService", "[UpdateDownloadService] " +
                                "md5 not match! delete!");
                        Toaster.show(getString(R.string.file_exception));
                        notificationBuilder.setContentText(getString(R.string.file_exception))
                                .setContentIntent(null);
                        NotifyUtil.mNotificationManager.notify(105, notificationBuilder.build());

                        // delete this file
                        File deleteFile = new File(apkFilePath);
                        deleteFile.delete();
                    }
                    // Clearing the URL lets a later start download the same URL again.
                    downloadingUrl = null;
                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(HttpException error, String msg) {
                try {
                    MLog.logd("download failed:" + msg + ";exception:"
                            + error.getMessage() + ";" + error.getExceptionCode());

                    // Code 500 shows the ErrorCodeData message as the title; any other code shows
                    // the generic failed title.
                    if (error != null && error.getExceptionCode() == 500) {
                        notificationBuilder.setContentTitle(ErrorCodeData
                                .getErrorMsg(500));
                    } else {
                        notificationBuilder.setContentTitle(getString(
                                R.string.progress_download_title_failed));
                    }

                    // Tapping the failure notice restarts this service with the same URL and MD5;
                    // because downloadingUrl is cleared below, that start is not treated as a
                    // repeat.
                    Intent intent = new Intent(GlobalApplication.mApp,
                            UpdateDownloadService.class);
                    intent.putExtra("EXTRA_APP_DOWNLOAD_URL", downloadingUrl);
                    intent.putExtra("extra_md5", expectedMd5);

                    PendingIntent pIntent = PendingIntent.getService(GlobalApplication.mApp,
                            105, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationBuilder.setContentText(getString(R.string.progress_download_failed))
                            .setProgress(0, 0 ,false)
                            .setContentIntent(pIntent);

                    NotifyUtil.mNotificationManager.notify(105, notificationBuilder.build());
                    downloadingUrl = null;
                    // The stored last-check value is reset to 0 along with the failure.
                    SharedPreferencesUtil.setLongValue("key_last_check_update", 0L);
                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void downloading(long total, long current, boolean isDownloading) {
                // Callbacks with no known total or a negative count are ignored.
                if (total <= 0 || current < 0) {
                    return;
                }
                try {
                    long progress = 100;
                    if (total == 0) {
                        progress = 99;
                    } else {
                        // Integer percent: for total 2048 and current 512, 100 * 512 / 2048 = 25.
                        // Multiplying first keeps the value that current / total would truncate to
                        // zero.
                        progress = 100 * current / total;
                    }
                    // Values above 100 are capped and 0 is raised to 1, so the text never reads 0%
                    // once progress is reported.
                    if (progress > 100) {
                        progress = 100 ;
                    }
                    if (progress == 0) {
                        progress = 1;
                    }
                    MLog.logd("UpdateDownloadService", "downloading apk,current progress:"
                            + current + ",total progress:" + total + ",progress:" + progress);
                    // A determinate bar out of 100, posted under id 105 so it replaces the same
                    // notification.
                    notificationBuilder.setProgress(100, (int)progress , false)
                            .setContentText(getString(R.string.progress_download_progree,
                                    (int)progress ) +"%");
                    NotifyUtil.mNotificationManager.notify(105, notificationBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
