/*
 * Runs posted Runnables one at a time on a dedicated Android HandlerThread that is started in the
 * constructor. After stop(), a post is refused with a logged warning and stack trace instead of
 * reaching a quitting looper. All calls synchronize on the instance, so stop and post cannot
 * interleave.
 */
package com.minonix.video.internal.net;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.minonix.video.util.Logger;

/**
 *  基于Runnable的线程模型
 *  使用HandlerThread来构造
 */
public class LooperThread {
    private Logger logger = Logger.getLogger(LooperThread.class.getSimpleName());

    /**
     * Set to true once the looper is ready. stop clears it, and nothing sets it back to true.
     */
    private boolean running = false;
    private HandlerThread thread;
    private Handler handler;


    public LooperThread(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
        running = true;
    }


    public void stop() {
        synchronized (this) {
            if (!running) {
                return;
            }

            running = false;
            // quitSafely, available from API 18, still runs messages that are already due but
            // drops delayed ones; the older quit drops every pending message.
            if (Build.VERSION.SDK_INT >= 18) {
                thread.quitSafely();
            } else {
                thread.quit();
            }
        }
    }


    public void post(Runnable runnable) {
        synchronized (this) {
            if (running == false) {
                logger.w("Running looper executor without calling requestStart()");
                logger.w(Log.getStackTraceString(new Throwable("check stack")));
                return;
            }

            if (handler != null) {
                handler.post(runnable);
            }
        }
    }


    /**
     * The timeout is in milliseconds, as Handler.postDelayed expects.
     */
    public void postDelayed(Runnable runnable, int timeout) {
        synchronized (this) {
            if (running == false) {
                logger.w("Running looper executor without calling requestStart()");
                logger.w(Log.getStackTraceString(new Throwable("check stack")));
                return;
            }

            if (handler != null) {
                handler.postDelayed(runnable, timeout);
            }
        }
    }
}
