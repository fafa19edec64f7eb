package com.minonix.pudding.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.TextView;

import com.minonix.pudding.R;

import java.util.Locale;

/**
 * Shown while a voice for the voice changer is recorded: a microphone with the seconds recorded
 * so far. It times the recording; when MAX_RECORDE_DURATION is reached it calls the
 * MaxRecordeDurationCallback so the recording can be finished as if the finger had been lifted.
 * The window takes no touches, so the press on the record button goes on reaching the page.
 */
public class RecordeChangeVoiceDialog extends Dialog {

    /**
     * Longest recording, in milliseconds.
     */
    public static final long MAX_RECORDE_DURATION = 60 * 1000;

    private static final long TICK = 200;

    public interface MaxRecordeDurationCallback {
        void onResult();
    }

    private TextView timeView;

    private MaxRecordeDurationCallback maxDurationCallback;

    private final Handler handler = new Handler();

    /**
     * uptimeMillis when the current recording began; 0 while none runs.
     */
    private long startTime = 0;

    /**
     * Length of the last recording, fixed by dimissDialog.
     */
    private long duration = 0;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (startTime == 0) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - startTime;
            showTime(elapsed);
            if (elapsed >= MAX_RECORDE_DURATION) {
                // The callback normally ends the recording through dimissDialog.
                if (maxDurationCallback != null) {
                    maxDurationCallback.onResult();
                }
                return;
            }
            handler.postDelayed(this, TICK);
        }
    };

    public RecordeChangeVoiceDialog(Context context) {
        super(context, R.style.NewDialog);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recorde_change_voice);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        timeView = (TextView) findViewById(R.id.recorde_time);
    }

    /**
     * Shows the dialog and starts timing a new recording.
     */
    public void showRecordingDialog() {
        handler.removeCallbacks(ticker);
        duration = 0;
        startTime = SystemClock.uptimeMillis();
        if (!isShowing()) {
            show();
        }
        showTime(0);
        handler.postDelayed(ticker, TICK);
    }

    /**
     * Stops timing, keeps the length of the recording for getRecordeDuration and closes the
     * dialog. Calling it with no recording running only closes.
     */
    public void dimissDialog() {
        handler.removeCallbacks(ticker);
        if (startTime != 0) {
            duration = SystemClock.uptimeMillis() - startTime;
            startTime = 0;
        }
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * @return milliseconds of the last recording, or of the running one so far
     */
    public long getRecordeDuration() {
        if (startTime != 0) {
            return SystemClock.uptimeMillis() - startTime;
        }
        return duration;
    }

    public void setMaxRecordeDurationCallback(MaxRecordeDurationCallback callback) {
        this.maxDurationCallback = callback;
    }

    private void showTime(long elapsed) {
        if (timeView == null) {
            return;
        }
        timeView.setText(String.format(Locale.US, "%d\"", elapsed / 1000));
    }
}
