package com.minonix.pudding.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 视频播放器底部的控制条：播放/暂停、进度条、时间、全屏切换、关闭。
 */
public class MediaController extends LinearLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /** EXPAND：横屏全屏；SHRINK：竖屏 */
    public enum PageType {
        EXPAND, SHRINK
    }

    /** 控制条上的操作，由 SuperVideoPlayer 处理 */
    interface MediaControlImpl {
        void onPlayTurn();

        void onPageTurn();

        void onSeekTo(int positionMs);

        void onClose();
    }

    private final ImageView mPlayButton;
    private final TextView mTimeText;
    private final SeekBar mSeekBar;
    private final ImageView mPageButton;
    private final ImageView mCloseButton;
    private MediaControlImpl mMediaControl;

    public MediaController(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);

        mPlayButton = new ImageView(context);
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        mPlayButton.setOnClickListener(this);
        addView(mPlayButton);

        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(this);
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mTimeText = new TextView(context);
        mTimeText.setTextColor(Color.WHITE);
        mTimeText.setText(formatTime(0) + "/" + formatTime(0));
        addView(mTimeText);

        mPageButton = new ImageView(context);
        mPageButton.setOnClickListener(this);
        addView(mPageButton);

        mCloseButton = new ImageView(context);
        mCloseButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mCloseButton.setOnClickListener(this);
        addView(mCloseButton);

        setPageType(PageType.SHRINK);
    }

    void setMediaControl(MediaControlImpl mediaControl) {
        mMediaControl = mediaControl;
    }

    void setPlayState(boolean playing) {
        mPlayButton.setImageResource(playing ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    void setProgress(int positionMs, int durationMs) {
        mSeekBar.setMax(Math.max(0, durationMs));
        mSeekBar.setProgress(positionMs);
        mTimeText.setText(formatTime(positionMs) + "/" + formatTime(durationMs));
    }

    /** 按钮显示的是切换到的另一种模式 */
    void setPageType(PageType pageType) {
        mPageButton.setImageResource(pageType == PageType.EXPAND ? android.R.drawable.ic_menu_revert
                : android.R.drawable.ic_menu_zoom);
    }

    private static String formatTime(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View v) {
        if (mMediaControl == null) {
            return;
        }
        if (v == mPlayButton) {
            mMediaControl.onPlayTurn();
        } else if (v == mPageButton) {
            mMediaControl.onPageTurn();
        } else if (v == mCloseButton) {
            mMediaControl.onClose();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            mTimeText.setText(formatTime(progress) + "/" + formatTime(seekBar.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mMediaControl != null) {
            mMediaControl.onSeekTo(seekBar.getProgress());
        }
    }
}
