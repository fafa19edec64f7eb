/*
 * Runs queued unzip tasks one after another on a background thread and stops itself when no start
 * request is left. addTaskAndExecute puts the task into a static queue and starts the service.
 * Each start records its start id and posts a message to a HandlerThread, whose handler drains the
 * whole queue and then retires that start id.
 */
package com.minonix.pudding.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.minonix.pudding.task.UnZipFileTask;
import com.minonix.pudding.util.MLog;

import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UnzipFileService extends Service {
    private static final String TAG = "UnzipFileService";
    private static Queue<UnZipFileTask> taskQueue = new ConcurrentLinkedQueue<>();

    private TaskEndHandler handler;

    /**
     * Start ids not yet handled; a Vector because onStart adds to it on the main thread while the
     * handler thread removes from it.
     */
    private Vector<Integer> activeTaskIds = new Vector<>(5);

    private HandlerThread handlerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread("ot");
        handlerThread.start();
        handler = new TaskEndHandler(handlerThread.getLooper());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        activeTaskIds.add(startId);
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        handler.sendMessage(msg);
    }

    private static void enqueueTask(UnZipFileTask task) {
        taskQueue.offer(task);
    }

    public static void addTaskAndExecute(Context context, UnZipFileTask task) {
        enqueueTask(task);
        startUnzipService(context);
    }

    private void runQueuedTasks() {
        while(!taskQueue.isEmpty()){
            UnZipFileTask task = taskQueue.poll();
            task.execute();
        }
    }


    private static void startUnzipService(Context context) {
        Intent intent = new Intent(context, UnzipFileService.class);
        context.startService(intent);
    }

    private void handleTaskEnd(int taskId){
        // The cast picks Vector.remove(Object), so the value itself is removed; remove(int) would
        // treat it as an index, so id 7 would remove the eighth element.
        activeTaskIds.remove((Integer) taskId);
        if (activeTaskIds.size() == 0) {
            MLog.logi(TAG, "UnzipFileService handleTaskEnd! no more task! stop! taskId:" + taskId);
            // stopSelf(int) stops the service only if taskId is the newest start id, so a start
            // that arrived in the meantime keeps it running.
            stopSelf(taskId);
        } else {
            MLog.logi(TAG, "UnzipFileService handleTaskEnd! has task continue! taskId:" + taskId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the background thread; messages not yet handled are dropped.
        handlerThread.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final class TaskEndHandler extends Handler {

        public TaskEndHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            runQueuedTasks();
            handleTaskEnd(msg.arg1);
        }
    }
}
