/*
 * Runs registered tasks again and again on the main thread, each at its own interval. The static
 * register and unregister calls put tasks into a static queue shared with the service, then send
 * the service a start or stop intent. A start intent drains the queue into handler messages keyed
 * by each task's class hash code. The handler runs the task and reposts the same message after the
 * task's interval, until a stop intent or onDestroy removes those messages.
 */
package com.minonix.pudding.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.minonix.pudding.task.IPollingQueryTask;
import com.minonix.pudding.util.MLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PollingQueryService extends Service {

    private static final String TAG = "PollingQueryService";
    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the looper
     * of the thread running onCreate, which for a Service is the main thread; every task.execute()
     * runs there.
     */
    private PollingHandler handler;

    private static final String ACTION_START_POLLING_QUERY_TASK = "ACTION_START_POLLING_QUERY_TASK";
    private static final String ACTION_STOP_POLLING_QUERY_TASK = "ACTION_STOP_POLLING_QUERY_TASK";

    private static final String EXTRA_TASK_WHAT = "EXTRA_TASK_WHAT";

    /**
     * Static so the static register methods can fill it before the service exists; the service
     * empties it on each start intent.
     */
    private static Queue<IPollingQueryTask> taskQueue = new ConcurrentLinkedQueue<>();

    @Override
    public void onCreate() {
        super.onCreate();
        this.handler = new PollingHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            MLog.logi(TAG, "onStartCommand action:" + action);
            if (ACTION_START_POLLING_QUERY_TASK.equalsIgnoreCase(action)) {
                dispatchQueuedTasks();
            } else if (ACTION_STOP_POLLING_QUERY_TASK.equalsIgnoreCase(action)) {
                // A missing extra yields -1, which clears only messages whose what is -1.
                int taskWhat = intent.getIntExtra(EXTRA_TASK_WHAT, -1);
                MLog.logi(TAG, "onStartCommand taskWhat:" + taskWhat);
                handler.removeMessages(taskWhat);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Clearing every pending message ends all polling chains when the service goes away.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public static void registerPollingQueryTask(Context context, IPollingQueryTask task) {
        if (task == null) return;
        enqueueTask(task);
        startPollingQueryService(context);
    }

    public static void unRegisterPollingQueryTask(Context context, IPollingQueryTask task) {
        if (task == null) return;
        removeTask(task);
        // Removing from the queue only catches a task not yet dispatched; a task that is already
        // polling is stopped by the stop intent, which clears messages carrying its class hash
        // code.
        stopPollingQueryTask(context, task.getClassHashCode());
    }

    private static void enqueueTask(IPollingQueryTask task) {
        taskQueue.offer(task);
    }

    private void dispatchQueuedTasks() {
        while (!taskQueue.isEmpty()) {
            IPollingQueryTask task = taskQueue.poll();
            // Clearing any pending message with the same what first keeps one polling chain per
            // class hash code, so registering a task twice does not run it at double rate.
            handler.removeMessages(task.getClassHashCode());
            Message msg = handler.obtainMessage(task.getClassHashCode());
            msg.arg1 = task.getPollingQueryTimeSpace();
            msg.obj = task;
            handler.sendMessage(msg);
        }
    }

    private static void removeTask(IPollingQueryTask task) {
        taskQueue.remove(task);
    }

    private static void startPollingQueryService(Context context) {
        Intent intent = new Intent(context, PollingQueryService.class);
        intent.setAction(ACTION_START_POLLING_QUERY_TASK);
        context.startService(intent);
    }

    private static void stopPollingQueryTask(Context context, int taskWhat) {
        Intent intent = new Intent(context, PollingQueryService.class);
        intent.setAction(ACTION_STOP_POLLING_QUERY_TASK);
        intent.putExtra(EXTRA_TASK_WHAT, taskWhat);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final class PollingHandler extends Handler {

        private PollingHandler() {}

        @Override
        public void handleMessage(Message msg) {
            IPollingQueryTask task = (IPollingQueryTask) msg.obj;
            MLog.logi(TAG, "handleMessage IPollingQueryTask:" + task);
            if (task != null) {
                int taskWhat = task.getClassHashCode();
                int pollingQueryTimeSpace = task.getPollingQueryTimeSpace();
                MLog.logi(TAG, "handleMessage taskWhat:" + taskWhat + "  pollingQueryTimeSpace:"
                        + pollingQueryTimeSpace);

                // Only a message whose what still equals the task's class hash code runs and is
                // rescheduled; otherwise the chain ends here. The interval is read from the task
                // again, not from arg1.
                if (taskWhat == msg.what) {
                    task.execute();
                    Message pollingMessage = handler.obtainMessage(taskWhat);
                    pollingMessage.arg1 = pollingQueryTimeSpace;
                    pollingMessage.obj = task;
                    handler.sendMessageDelayed(pollingMessage, pollingQueryTimeSpace);
                }
            }
        }
    }
}
