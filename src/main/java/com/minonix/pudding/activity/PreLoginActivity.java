/*
 * Landing screen with a looping, full-screen background video from the app's raw resources and two
 * buttons that lead to login and registration. It pauses the video before opening either screen.
 * onResume restarts playback and onStop stops it. It also listens on the local broadcast manager
 * for a finish action, so another screen can close it, and it removes that receiver in onDestroy.
 */
package com.minonix.pudding.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.minonix.pudding.R;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Util;

@SuppressLint("InlinedApi")
public class PreLoginActivity extends Activity implements View.OnClickListener{

    private VideoView videoView;//背景视频播放器
    private LocalBroadcastManager broadcastManager;
    private FinishReceiver finishReceiver;//关闭Activity的广播接收者

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pre_login);

        initButtons();
        initVideo();

        // Assigned before registerFinishReceiver is called, because that method skips registration
        // when the manager is null.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        registerFinishReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resume reopens the video after onStop's stopPlayback, and start then plays it again.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.resume();
            videoView.start();
        }
    }

    private void initVideo() {
        videoView = (VideoView) findViewById(R.id.videoView);
        // Builds a resource URI from the package name and the raw resource id.
        final String videoPath = "android.resource://" + getPackageName() + "/raw/" + R.raw.start_video;
        videoView.setVideoPath(videoPath);
        // Aligns the view to all four parent edges so the video covers the whole layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(layoutParams);

        videoView.canPause();
        videoView.start();
        // 播放结束后重新开始，循环播放
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Setting the path again before start reloads the clip from its beginning.
                videoView.setVideoPath(videoPath);
                videoView.start();
                MLog.logd("-------------video play complete-----------");
            }
        });
    }

    private void initButtons() {
        findViewById(R.id.to_login).setOnClickListener(this);
        View registBtn = findViewById(R.id.to_regist);
        registBtn.setOnClickListener(this);
        try {
            // When the device has a navigation bar, its height is added to the register button's
            // bottom margin so the button sits above the bar; for example, a margin of 24 plus a
            // bar of 48 gives 72. Any exception leaves the layout's default margin in place.
            if(Util.isDeviceHasNavigationBar(getApplicationContext())){
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) registBtn.getLayoutParams();
                int bottom = getResources().getDimensionPixelSize(R.dimen.pre_login_btn_margin_t_b) + Util.getNavigationBarHeight(getApplicationContext());
                lp.bottomMargin = bottom;
                registBtn.setLayoutParams(lp);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.to_login:
                if (videoView != null) {
                    videoView.pause();
                }
                IntentUtil.showLoginActivity(PreLoginActivity.this);
                break;
            case R.id.to_regist:
                if (videoView != null) {
                    videoView.pause();
                }
                IntentUtil.showRegisterInputActivity(PreLoginActivity.this);
                break;
            default:
                break;
        }
    }

    private void registerFinishReceiver() {
        // Unregistering first means a repeated call does not leave two receivers registered for
        // the same action.
        unregisterFinishReceiver();
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minonix.pudding.action.receiver.finishActivity");
        if (null != broadcastManager) {
            broadcastManager.registerReceiver(finishReceiver, intentFilter);
        }
    }

    private void unregisterFinishReceiver() {
        if (null != broadcastManager && null != finishReceiver) {
            broadcastManager.unregisterReceiver(finishReceiver);
            // Cleared so that a second unregister call, such as the one in onDestroy, does
            // nothing.
            finishReceiver = null;
        }
    }

    final class FinishReceiver extends BroadcastReceiver {
        private FinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter admits only this one.
            if (TextUtils.equals("com.minonix.pudding.action.receiver.finishActivity", intent.getAction())) {
                PreLoginActivity.this.finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            // Releases the player; onResume depends on resume() to reopen it.
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }
}
