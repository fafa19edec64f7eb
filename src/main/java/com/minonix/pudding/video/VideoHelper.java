/*
 * Shows a looping frame animation and a percentage label that counts up while a video loads, runs
 * a ten-second timer that marks the video as paused by hang-off, and shows a toast when a
 * rotatePlus broadcast arrives. The owner calls startVideoLoadingAnim and then feeds real progress
 * through updateLoadingProgress, while progressTask asks the observer for the next target point
 * and counts toward it in 20 ms steps. All tasks run on one Handler, so loadingProgress is shared
 * without locking. onDestroy removes pending tasks and unregisters the receiver that the
 * constructor registers.
 */
package com.minonix.pudding.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;

public class VideoHelper {
    private Runnable progressTask;
    private ImageView loadingFrame;
    private TextView loadingText;
    private Handler handler;
    private boolean hangOffPaused;
    private VideoHeplerObserver observer;
    /**
     * Holds the percentage shown or last accepted from updateLoadingProgress; progressTask stops
     * stepping once it reaches 100.
     */
    private int loadingProgress;
    private RotateReceiver rotateReceiver;
    private Context context;

    public interface VideoHeplerObserver {
        void onRotateMax();

        int getNextProgressPoint(int currentProgress);

        void onPauseHangOff();
    }

    public VideoHelper(Context context, ImageView loadingFrame, TextView loadingText,
            VideoHeplerObserver oberver) {
        // Advances the displayed progress one step at a time until the observer's next point is reached
        progressTask = new Runnable() {
            @Override
            public void run() {
                if (loadingProgress >= 100) {
                    return;
                }
                int progress = observer.getNextProgressPoint(loadingProgress);
                if (progress == -1) {
                    return;
                }

                // Counting stops one short of the target: with loadingProgress 10 and a point of
                // 15, the label shows 11, 12, 13 and 14, then stops because 15 equals 14 + 1.
                if (progress == loadingProgress + 1) {
                    return;
                }
                loadingProgress++;
                loadingText.setText(VideoHelper.this.context.getString(R.string.loading_video_progress, loadingProgress));
                handler.postDelayed(progressTask, 20);
            }
        };
        this.loadingFrame = loadingFrame;
        this.observer = oberver;
        this.loadingText = loadingText;
        this.context = context;
        // The constructing thread must have a Looper, and every posted task runs on that thread.
        handler = new Handler(Looper.myLooper());

        registerRotateReceiver();
        loadingFrame.setImageResource(R.drawable.video_loading_frame);
    }

    public boolean isPauseHangOffVideo() {
        return hangOffPaused;
    }

    Runnable activityPauseTask = new Runnable() {
        @Override
        public void run() {
            hangOffPaused = true;
            observer.onPauseHangOff();
        }
    };

    public void initActivityPauseTimer() {
        // Cancelling first keeps a single pause task pending and clears the flag, so each call
        // restarts the full ten seconds.
        cancelActivityPauseTimer();
        handler.postDelayed(activityPauseTask, 10000);
    }

    public void cancelActivityPauseTimer() {
        hangOffPaused = false;
        handler.removeCallbacks(activityPauseTask);
    }

    private void unregisterRotateReceiver() {
        try {
            if (rotateReceiver == null) {
                return;
            }
            context.unregisterReceiver(rotateReceiver);
            // Null means no receiver is registered, so repeated calls, such as from onDestroy,
            // return early.
            rotateReceiver = null;
        } catch (Exception e) {
        }
    }

    private void registerRotateReceiver() {
        // Unregistering first means a second call does not leave two receivers registered.
        unregisterRotateReceiver();
        rotateReceiver = new RotateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minonix.pudding.action.receiver.rotatePlus");
        context.registerReceiver(rotateReceiver, filter);
    }

    public void onDestroy() {
        handler.removeCallbacks(progressTask);
        cancelActivityPauseTimer();
        unregisterRotateReceiver();
    }

    class RotateReceiver extends BroadcastReceiver {
        public RotateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.minonix.pudding.action.receiver.rotatePlus", intent.getAction())) {
                Toaster.show(R.string.rotate_nonplus);
            }
        }
    }

    public void startVideoLoadingAnim(String text) {
        MLog.logi("VideoHelper", "*********startVideoLoadingAnim************");
        loadingProgress = 0;
        loadingFrame.setImageResource(R.drawable.video_loading_frame);
        // A null text keeps whatever label is already showing.
        if (text != null) {
            loadingText.setText(text);
        }
        // The cast requires video_loading_frame to be an animation drawable, and the view keeps
        // showing that same drawable while it animates.
        AnimationDrawable loadingAnim = (AnimationDrawable) loadingFrame.getDrawable();
        loadingAnim.setOneShot(false);
        loadingAnim.setDither(true);
        loadingAnim.start();
        // Removing before posting keeps a single chain of progressTask running when loading
        // restarts.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public  void updateLoadingProgress(int progress) {
        MLog.logi("VideoHelper", "*********updateLoadingProgress************" + progress);
        // Lower values are ignored so the label never moves backward; an equal value is accepted
        // and only restarts the stepping.
        if (progress < loadingProgress) {
            return;
        }
        loadingProgress = progress;
        handler.removeCallbacks(progressTask);
        // The label is not set here and changes on the next step: with 50 accepted and a next
        // point of 60, it shows 51 through 59.
        handler.postDelayed(progressTask, 20);
    }
}
