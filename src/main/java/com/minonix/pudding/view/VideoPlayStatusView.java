package com.minonix.pudding.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.playlist.util.PlayUtil;

/**
 * Bar over the live video telling what the robot is playing. The text (id tv_content) goes to the
 * click listener set with setOnVideoClick; the stop button ends the playback. The bar can be shown
 * only after setCanEnable(true), that is while the video is connected.
 */
public class VideoPlayStatusView extends LinearLayout {
    private final ImageView statusIcon;
    private final TextView contentText;
    private final ImageView stopButton;
    private boolean canEnable;
    private boolean playing;

    public VideoPlayStatusView(Context context) {
        this(context, null);
    }

    public VideoPlayStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        statusIcon = new ImageView(context);
        contentText = new TextView(context);
        contentText.setId(R.id.tv_content);
        contentText.setSingleLine(true);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        stopButton = new ImageView(context);
        stopButton.setImageResource(R.drawable.setting_buddingvoice_icon_stop);
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopResource();
            }
        });
        addView(statusIcon);
        addView(contentText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(stopButton);
        backInitStatus();
    }

    public void setOnVideoClick(View.OnClickListener listener) {
        contentText.setOnClickListener(listener);
    }

    public void setCanEnable(boolean canEnable) {
        this.canEnable = canEnable;
        if (!canEnable) {
            hideView();
        }
    }

    /**
     * Reads the playing resource cached from the last status poll of the robot.
     */
    public void refreshMasterStatus() {
        if (TextUtils.isEmpty(PlayUtil.getPlayingCache())) {
            setStopStatus();
        } else {
            setPlayStatus();
        }
    }

    public void setPlayStatus() {
        playing = true;
        statusIcon.setImageResource(R.drawable.icon_status_playing_default);
        String content = PlayUtil.getPlayingContentCache();
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        stopButton.setVisibility(VISIBLE);
    }

    public void setStopStatus() {
        playing = false;
        statusIcon.setImageResource(R.drawable.setting_buddingvoice_icon_stop);
        stopButton.setVisibility(GONE);
    }

    /**
     * Asks the robot to stop what it plays, if anything.
     */
    public void stopResource() {
        if (playing) {
            PlayUtil.stopPlayResource();
            setStopStatus();
        }
    }

    public void showView() {
        if (canEnable) {
            setVisibility(VISIBLE);
        }
    }

    public void hideView() {
        setVisibility(GONE);
    }

    /**
     * Shows the text and status icon, with the state the robot last reported.
     */
    public void showChildView() {
        refreshMasterStatus();
        statusIcon.setVisibility(VISIBLE);
        contentText.setVisibility(VISIBLE);
    }

    public boolean getVisibleStatus() {
        return getVisibility() == VISIBLE;
    }

    public void setVisibleStatus(int visibility) {
        if (visibility == VISIBLE) {
            showView();
        } else {
            setVisibility(visibility);
        }
    }

    /**
     * Back to the hidden, idle state used before the video connects.
     */
    public void backInitStatus() {
        setStopStatus();
        contentText.setText(R.string.video_play_status_idle);
        statusIcon.setVisibility(GONE);
        contentText.setVisibility(GONE);
        setVisibility(GONE);
    }
}
