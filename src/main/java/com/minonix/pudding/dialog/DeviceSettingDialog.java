/*
 * Shows a menu dialog whose box slides up from one window height below into place, offering
 * change-name, delete and cancel. Every tap, including taps on the box itself and back, goes
 * through onDismiss. onDismiss runs once per instance, slides the box back down and then calls the
 * change-name or delete listener when the reason is 101 or 102. Reason 3, used for cancel, outside
 * taps and back, closes the dialog without any callback.
 */
package com.minonix.pudding.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.R;

/**
 * This class implements a dialog box that slides up from the bottom.
 */
public class DeviceSettingDialog extends BaseDialog {

    View windowView;

    View dialogBox;

    private View changeNameButton;

    private View deleteButton;

    private View cancelButton;

    DialogInterface.OnClickListener changeNameListener;

    DialogInterface.OnClickListener deleteListener;

    /**
     * When false, initViews hides the change-name and delete buttons, leaving only cancel.
     */
    private boolean showOperations;

    /**
     * Passed both as the onDismiss reason and as the which argument to the listener, so a single
     * listener can tell the two actions apart.
     */
    public static final int DIALOG_CLICK_CHANGE_NAME = 101;

    public static final int DIALOG_CLICK_DEL_DEVICE = 102;

    /**
     * Set on the first onDismiss and never cleared, so extra taps during the exit animation are
     * ignored.
     */
    boolean dismissed = false;

    public DeviceSettingDialog(Context context, boolean show) {
        super(context);
        this.mContext = context;
        this.showOperations = show;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    public void initViews() {
        windowView = findViewById(R.id.window);
        dialogBox = findViewById(R.id.layout);
        changeNameButton = findViewById(R.id.change_device_name);
        deleteButton = findViewById(R.id.delete_device);
        if (!showOperations) {
            changeNameButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        cancelButton = findViewById(R.id.cancel);
        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(3);
            }
        });
        // Unlike the offline dialog, a tap on the box itself also closes this one.
        dialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(3);
            }
        });

        changeNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(DIALOG_CLICK_CHANGE_NAME);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(DIALOG_CLICK_DEL_DEVICE);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(3);
            }
        });
        // Starts one window height below and moves to 0 over 500 ms; with a height of 1920 that is
        // 1920 to 0, slightly overshooting before settling.
        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(dialogBox, "translationY",
                AppConfig.WINDOW_HEIGHT, 0);
        downAnimator.setInterpolator(new OvershootInterpolator(1));
        downAnimator.setDuration(500);
        downAnimator.start();
    }

    @Override
    public void onBackPressed() {
        onDismiss(3);
    }

    /**
     * Listeners are read when the animation ends, so they can be set at any time before then; a
     * missing listener or any reason other than 101 or 102 just closes the dialog.
     */
    public void onDismiss(final int reason) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(dialogBox, "translationY", 0,
                AppConfig.WINDOW_HEIGHT);
        upAnimator.setInterpolator(new AnticipateInterpolator(1));
        upAnimator.setDuration(500);
        upAnimator.start();
        upAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The dialog closes before the listener runs.
                DeviceSettingDialog.this.dismiss();
                if (reason == DIALOG_CLICK_CHANGE_NAME) {
                    if (changeNameListener != null) {
                        changeNameListener.onClick(DeviceSettingDialog.this,
                                DIALOG_CLICK_CHANGE_NAME);
                    }
                } else if (reason == DIALOG_CLICK_DEL_DEVICE) {
                    if (deleteListener != null) {
                        deleteListener.onClick(DeviceSettingDialog.this,
                                DIALOG_CLICK_DEL_DEVICE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 改名监听
     */
    public void setChangeName(DialogInterface.OnClickListener listener) {
        // Only stores the listener, so it can be set before or after the dialog is shown.
        changeNameListener = listener;
    }

    /**
     * 删除监听
     */
    public void setDeleteDevice(DialogInterface.OnClickListener listener) {
        deleteListener = listener;
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_device_setting_view;
    }
}
