/*
 * Shows a message dialog whose box drops in from above when initViews runs and slides off screen
 * before it closes. The setters store text and listeners in fields and only touch views once
 * initViews has found them. initViews replays the stored values, so the setters may be called
 * before or after the views exist. Every way out (confirm, cancel, the other button, a tap
 * outside, back) goes through onDismiss with a reason code of 1, 2, 4 or 3. onDismiss plays the
 * exit animation and then calls the matching listener, at most once per instance.
 */
package com.minonix.pudding.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.R;

/**
 * This class that implements the dialog will drop down from top box.
 */
public class DeviceOfflineDialog extends BaseDialog {

    /**
     * Moved by both animators through translationY; taps on it are consumed, so they never count
     * as an outside tap.
     */
    private View dialogBox;

    private TextView titleView;

    private TextView messageView;

    private Button confirmButton;

    private Button cancelButton;

    /**
     * Holds confirm and cancel; it is shown instead of otherButtonLayout whenever the other text
     * is empty.
     */
    private View normalButtonLayout;

    /**
     * Holds the single other button; setOther shows it and hides normalButtonLayout when given
     * non-empty text.
     */
    private View otherButtonLayout;

    private TextView otherButton;

    private String title;

    private String message;

    private String confirmText;

    private String cancelText;

    private String otherText;

    /**
     * Listeners are read only when the exit animation ends, and each is set to null when its
     * button text is empty.
     */
    private DialogInterface.OnClickListener confirmListener;

    private DialogInterface.OnClickListener cancelListener;

    private DialogInterface.OnClickListener otherListener;

    /**
     * Set by the first onDismiss call and never cleared, so later calls, such as a second tap
     * during the 500 ms exit animation, are ignored.
     */
    boolean dismissed = false;

    public DeviceOfflineDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        dialogBox = findViewById(R.id.layout);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);
        normalButtonLayout = findViewById(R.id.layout_nomal_btn);
        otherButtonLayout = findViewById(R.id.layout_other_btn);
        otherButton = (TextView) findViewById(R.id.butn_other);

        // These two assignments replace any confirm or cancel text set before initViews with the
        // butn_back and butn_restart strings, while the listeners stored earlier are kept.
        cancelText = getContext().getResources().getString(R.string.butn_back);
        confirmText = getContext().getResources().getString(R.string.butn_restart);
        // title is a String, so this resolves to setTitle(String), which hides the title view when
        // title is still null or empty; setMessage behaves the same way.
        setTitle(title);
        setMessage(message);
        setConfirm(confirmText, confirmListener);
        setCancel(cancelText, cancelListener);
        setOther(otherText, otherListener);

        // The window view surrounds the box; a tap there is treated like back, reason 3, unless
        // isCannotClose() returns true.
        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCannotClose()) {
                    return;
                }
                onDismiss(3);
            }
        });
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空防止冒泡
            }
        });
        // The box starts one window height above its resting place and moves to 0. With a height
        // of 1920 it goes from -1920 to 0 over 500 ms, and the overshoot interpolator carries it
        // slightly past 0 before settling.
        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(dialogBox, "translationY", -
                AppConfig.WINDOW_HEIGHT, 0);
        downAnimator.setInterpolator(new OvershootInterpolator(1));
        downAnimator.setDuration(500);
        downAnimator.start();
    }

    /**
     * 显示正常按钮
     */
    private void showNormalButtons() {
        try {
            otherButtonLayout.setVisibility(View.GONE);
            normalButtonLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * 显示其它按钮
     */
    private void showOtherButtons() {
        try {
            otherButtonLayout.setVisibility(View.VISIBLE);
            normalButtonLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same reason-3 path as an outside tap and is blocked by the same
        // isCannotClose() check.
        if (isCannotClose()) {
            return;
        }
        onDismiss(3);
    }

    /**
     * The dialog stays visible during the 500 ms slide, so the listener runs only after the slide
     * is over. Reason 1 calls confirm, 2 calls cancel and 4 calls other. Any other value, such as
     * 3, calls cancelListener only when mDismissIsCancel is set.
     */
    public void onDismiss(final int reason) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // The box moves from 0 to one window height lower, and the anticipate interpolator first
        // pulls it slightly the other way before it slides out.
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
                // dismiss() runs before the listener, so anything the listener shows appears after
                // this dialog is gone.
                DeviceOfflineDialog.this.dismiss();
                if (reason == 1) {
                    if (confirmListener != null) {
                        confirmListener.onClick(DeviceOfflineDialog.this,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                } else if (reason == 2) {
                    if (cancelListener != null) {
                        cancelListener.onClick(DeviceOfflineDialog.this,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                } else if (reason == 4) {
                    if (otherListener != null) {
                        // The other button's listener receives BUTTON_NEGATIVE, the same which
                        // value as cancel, so a shared listener cannot tell the two apart by that
                        // argument.
                        otherListener.onClick(DeviceOfflineDialog.this,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                } else {
                    if (mDismissIsCancel && cancelListener != null) {
                        cancelListener.onClick(DeviceOfflineDialog.this,
                                DialogInterface.BUTTON_NEGATIVE);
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
     * Sets the confirm button text from a string resource, and its listener.
     *
     * @param id               Button text resource
     * @param confirmListener  Listener
     */
    public void setConfirm(int id, DialogInterface.OnClickListener confirmListener) {
        setConfirm(getContext().getString(id), confirmListener);
    }

    /**
     * Sets the cancel button text from a string resource, and its listener.
     *
     * @param id              Button text resource
     * @param cancelListener  Listener
     */
    public void setCancel(int id, DialogInterface.OnClickListener cancelListener) {
        setCancel(getContext().getString(id), cancelListener);
    }

    /**
     * 设置中间按钮，会屏蔽正常按钮
     *
     * @param otherText      文字
     * @param otherListener  监听
     */
    public void setOther(String otherText, DialogInterface.OnClickListener otherListener) {
        this.otherText = otherText;
        this.otherListener = otherListener;
        if (otherButton == null) {
            return;
        }
        // Empty or null text drops the listener and falls back to the confirm/cancel layout, while
        // non-empty text replaces that layout with the single other button.
        if (TextUtils.isEmpty(this.otherText)) {
            this.otherListener = null;
            otherButton.setOnClickListener(null);
            showNormalButtons();
        } else {
            otherButton.setText(this.otherText);
            otherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDismiss(4);
                }
            });
            otherButton.setVisibility(View.VISIBLE);
            showOtherButtons();
        }
    }

    /**
     * Set the title from a string resource.
     *
     * @param resId Resources for the title
     */
    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    /**
     * Set the message text resources.
     *
     * @param resId Text resources
     */
    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    /**
     * Set the title; empty text is ignored.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Unlike setTitle(String), this overload returns on empty text, so an empty CharSequence
        // keeps the previous title instead of hiding it.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // toString() gives a String, so this calls setTitle(String) rather than itself.
        setTitle(title.toString());
    }

    /**
     * Set the message text; empty text is ignored.
     */
    public void setMessage(CharSequence message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        setMessage(message.toString());
    }

    /**
     * Set the title text; an empty title hides the title view.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView == null) {
            return;
        }
        if (TextUtils.isEmpty(this.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(this.title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the message text; an empty message hides the message view.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageView == null) {
            return;
        }
        if (TextUtils.isEmpty(this.message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(this.message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the confirm button text and listener; empty text hides the button.
     *
     * @param text            Button text, can be {@code null}
     * @param confirmListener Listener
     */
    public void setConfirm(String text, DialogInterface.OnClickListener confirmListener) {
        this.confirmText = text;
        this.confirmListener = confirmListener;
        if (confirmButton == null) {
            return;
        }
        // Empty text also sets confirmListener to null, so a later reason-1 dismissal calls no
        // listener; setCancel does the same for reason 2.
        if (TextUtils.isEmpty(this.confirmText)) {
            this.confirmListener = null;
            confirmButton.setOnClickListener(null);
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setText(this.confirmText);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDismiss(1);
                }
            });
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the cancel button text and listener; empty text hides the button.
     *
     * @param text           Button text, can be {@code null}
     * @param cancelListener Listener
     */
    public void setCancel(String text, final DialogInterface.OnClickListener cancelListener) {
        this.cancelText = text;
        this.cancelListener = cancelListener;
        if (cancelButton == null) {
            return;
        }
        if (TextUtils.isEmpty(this.cancelText)) {
            this.cancelListener = null;
            cancelButton.setOnClickListener(null);
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(this.cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDismiss(2);
                }
            });
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getContentResourceId() {
        // Layout resource whose views initViews looks up by id.
        return R.layout.dialog_device_offline;
    }
}
