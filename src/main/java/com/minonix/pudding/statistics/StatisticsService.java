/*
 * Runs the statistics work off the main thread: each start intent becomes a task posted to one
 * HandlerThread, so file setup, record writes and commits run one at a time in arrival order.
 * Record events become single '|'-separated lines appended to the record file. A commit zips that
 * file, uploads it, and on success trims only the bytes that were zipped. The last successful
 * upload time is stored in preferences, which EventAgent.init checks to decide whether to commit
 * at start.
 */
package com.minonix.pudding.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.ZipUtil;

import java.io.File;

public class StatisticsService extends Service {
    private static final String TAG = StatisticsService.class.getSimpleName();
    /**
     * Static and replaced on each onCreate; onStartCommand posts to it, which relies on onCreate
     * having already run for this instance, as Android guarantees.
     */
    private static Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("statistics_t");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final Handler current = handler;
        // Quitting through a posted task lets writes already queued ahead of it finish first, and
        // the captured handler keeps a later onCreate from having its new thread quit.
        current.post(new Runnable() {
            @Override
            public void run() {
                current.getLooper().quit();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (StatisticsConstant.ACTION_STATISTICS_INIT.equals(action)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initStatisticsFile();
                }
            });
        } else if (StatisticsConstant.ACTION_STATISTICS_RECORD.equals(action)) {
            final Event event = intent
                    .getParcelableExtra(StatisticsConstant.EXTRA_STATISTICS_EVENT);
            if (event != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEvent(event);
                    }
                });
            }
        } else if (StatisticsConstant.ACTION_STATISTICS_COMMIT.equals(action)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    commitStatistics();
                }
            });
        }
        // Not sticky: after the process is killed, the service waits for the next startService
        // instead of being restarted.
        return START_NOT_STICKY;
    }

    private void initStatisticsFile() {
        StatisticsFile.init(this);
    }

    private void dispatchEvent(Event event) {
        // A type other than the two constants matches no case, so the event is dropped without a
        // record.
        switch (event.getType()) {
            case Event.TYPE_STATISTICS:
                writeStatisticsEvent(event.getKey(), event.getDesc(), event.getDate());
                break;
            case Event.TYPE_FUNC:
                writeFuncEvent(event.getKey(), event.getDate());
                break;
        }
    }

    /**
     * 处理功能点event
     *
     * @param eventName event名称
     * @param timeStamp event产生时间
     */
    private void writeFuncEvent(String eventName, long timeStamp) {
        StringBuffer buffer = new StringBuffer();

        // Line for key "1": 1|clientId|1.7.2007|timestamp|0|onceId, six fields with flag 0 in the
        // fifth.
        buffer.append(eventName);
        buffer.append(StatisticsConstant.SPLTER_ONE);
        buffer.append(StatisticsUtil.getClientId());
        buffer.append(StatisticsConstant.SPLTER_ONE);
        buffer.append("1.7.2007");
        buffer.append(StatisticsConstant.SPLTER_ONE);
        buffer.append(timeStamp);
        buffer.append(StatisticsConstant.SPLTER_ONE);
        buffer.append(0);// 功能点标志位:0
        buffer.append(StatisticsConstant.SPLTER_ONE);
        buffer.append(StatisticsUtil.getOnceId());
        MLog.logi(TAG, "eventFunc str:" + buffer.toString());
        StatisticsFile.write(this, buffer.toString());
    }

    /**
     * 记录统计类event
     *
     * @param eventName event名称
     * @param eventDesc event描述
     * @param timeStamp event产生时间
     */
    private void writeStatisticsEvent(String eventName, String eventDesc, long timeStamp) {
        StringBuffer buffer = new StringBuffer();

        buffer.append(eventName);
        buffer.append(StatisticsConstant.SPLTER_ONE);
        buffer.append(StatisticsUtil.getClientId());
        buffer.append(StatisticsConstant.SPLTER_ONE);
        buffer.append("1.7.2007");
        buffer.append(StatisticsConstant.SPLTER_ONE);
        buffer.append(timeStamp);
        buffer.append(StatisticsConstant.SPLTER_ONE);
        // Flag 1 marks the one record layout with a seventh field, the description; a null desc is
        // appended as the text null.
        buffer.append(1);// 统计类功能点标志位:1
        buffer.append(StatisticsConstant.SPLTER_ONE);
        buffer.append(StatisticsUtil.getOnceId());
        buffer.append(StatisticsConstant.SPLTER_ONE);
        buffer.append(eventDesc);
        MLog.logi(TAG, "eventStatistics str:" + buffer.toString());
        StatisticsFile.write(this, buffer.toString());
    }

    private void commitStatistics() {
        try {
            String statisticsPath = StatisticsUtil.getStatisticsFilePath(this);
            //文件不存在或为空时不提交
            File statisticsFile = new File(statisticsPath);
            if (!statisticsFile.exists() || statisticsFile.length() < 1) {
                return;
            }
            // 压缩流量文件上传
            final String zipStatisticsPath = StatisticsUtil.getStatisticsZipFilePath(this);
            // Records written while the upload runs land after this length and stay.
            final long zippedLength = statisticsFile.length();
            // If zipping fails, nothing is uploaded and the record file is left whole for the next
            // commit.
            if (ZipUtil.zipFile(zipStatisticsPath, statisticsPath)) {
                final File zipStatisticsFile = new File(zipStatisticsPath);
                // The listeners may run on a thread other than the handler's; StatisticsFile's
                // methods are synchronized, so a trim cannot overlap a write.
                ApiHelper.getInstance().uploadStatisticsFile(zipStatisticsPath, TAG, new Response.Listener<JuanRspData>() {
                    @Override
                    public void onResponse(JuanRspData response) {
                        MLog.logi(TAG, "commit file success...");
                        // 删除压缩包以及临时文件
                        StatisticsFile.deleteFirst(zippedLength);
                        FileUtil.deleteFile(zipStatisticsFile);
                        // Saved only on success, so after a failure EventAgent.init finds the old
                        // time and tries again at the next start.
                        SharedPreferencesUtil.setLongValue(StatisticsConstant.SP_KEY_LAST_UPLOAD_STATISTICS, System.currentTimeMillis());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MLog.logi(TAG, "commit file failed...");
                        //文件过大时直接删除
                        StatisticsFile.checkFile();
                        // 删除临时zip文件
                        FileUtil.deleteFile(zipStatisticsFile);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception from path lookup, zipping or starting the upload ends this commit; the
            // record file stays as it was.
            e.printStackTrace();
            MLog.loge(TAG, "zip file failed:" + e);
        }
    }
}
