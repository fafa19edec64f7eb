package com.minonix.pudding.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * 视频播放器：VideoView 加底部控制条。loadAndPlay 打开本地路径或网络地址并从给定位置开始播放。
 */
public class SuperVideoPlayer extends RelativeLayout {

    private static final int PROGRESS_INTERVAL = 1000;
    private static final int AUTO_HIDE_DELAY = 3000;

    private final VideoView mVideoView;
    private final MediaController mMediaController;
    private VideoPlayCallbackImpl mVideoPlayCallback;
    private boolean mAutoHideController = true;

    public interface VideoPlayCallbackImpl {
        void onPrepared();

        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();
    }

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mVideoView.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mMediaController.setVisibility(View.GONE);
        }
    };

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        mVideoView = new VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(mVideoView, videoParams);

        mMediaController = new MediaController(context);
        LayoutParams controllerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controllerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mMediaController, controllerParams);
        mMediaController.setMediaControl(mMediaControl);

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                removeCallbacks(mProgressRunnable);
                mMediaController.setPlayState(false);
                updateProgress();
                showController();
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onPlayFinish();
                }
            }
        });
    }

    private final MediaController.MediaControlImpl mMediaControl = new MediaController.MediaControlImpl() {
        @Override
        public void onPlayTurn() {
            if (mVideoView.isPlaying()) {
                pausePlay(true);
            } else {
                startPlay();
            }
        }

        @Override
        public void onPageTurn() {
            if (mVideoPlayCallback != null) {
                mVideoPlayCallback.onSwitchPageType();
            }
        }

        @Override
        public void onSeekTo(int positionMs) {
            mVideoView.seekTo(positionMs);
            updateProgress();
            showController();
        }

        @Override
        public void onClose() {
            if (mVideoPlayCallback != null) {
                mVideoPlayCallback.onCloseVideo();
            }
        }
    };

    public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
        mVideoPlayCallback = videoPlayCallback;
    }

    /** false：控制条一直显示；true：几秒不操作后隐藏，点一下画面再显示 */
    public void setAutoHideController(boolean autoHide) {
        mAutoHideController = autoHide;
        showController();
    }

    /** 打开视频，准备好后从 seekTimeMs 处开始播放，再回调 onPrepared */
    public void loadAndPlay(Uri uri, final int seekTimeMs) {
        removeCallbacks(mProgressRunnable);
        mMediaController.setPlayState(false);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (seekTimeMs > 0) {
                    mVideoView.seekTo(seekTimeMs);
                }
                startPlay();
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onPrepared();
                }
            }
        });
        mVideoView.setVideoURI(uri);
        showController();
    }

    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    /** 暂停播放；isShowController 为 true 时显示控制条 */
    public void pausePlay(boolean isShowController) {
        mVideoView.pause();
        removeCallbacks(mProgressRunnable);
        mMediaController.setPlayState(false);
        updateProgress();
        if (isShowController) {
            showController();
        }
    }

    /** 停止播放并释放播放器 */
    public void close() {
        removeCallbacks(mProgressRunnable);
        removeCallbacks(mHideRunnable);
        mVideoView.stopPlayback();
        mMediaController.setPlayState(false);
        mMediaController.setProgress(0, 0);
    }

    public void setPageType(MediaController.PageType pageType) {
        mMediaController.setPageType(pageType);
    }

    private void startPlay() {
        mVideoView.start();
        mMediaController.setPlayState(true);
        removeCallbacks(mProgressRunnable);
        post(mProgressRunnable);
        showController();
    }

    private void updateProgress() {
        mMediaController.setProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());
    }

    private void showController() {
        mMediaController.setVisibility(View.VISIBLE);
        removeCallbacks(mHideRunnable);
        if (mAutoHideController && mVideoView.isPlaying()) {
            postDelayed(mHideRunnable, AUTO_HIDE_DELAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (mAutoHideController && mMediaController.getVisibility() == View.VISIBLE) {
                removeCallbacks(mHideRunnable);
                mMediaController.setVisibility(View.GONE);
            } else {
                showController();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mProgressRunnable);
        removeCallbacks(mHideRunnable);
    }
}
