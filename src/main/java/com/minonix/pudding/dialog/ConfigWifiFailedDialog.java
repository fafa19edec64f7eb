/*
 * Reports a failed Wi-Fi configuration with confirm and cancel buttons, which slide the panel away
 * before calling their listeners, and a skip text that calls its listener without closing.
 * initViews binds the views and builds the third message as the tips3 string followed by the tips4
 * string, underlined and coloured through Html.fromHtml. It then replays setConfirm, setCancel and
 * setSkip with listeners stored earlier and slides the panel in from one window height above.
 * dismissWithResult runs the exit animation once, guarded by the dismissing flag, then dismisses
 * and dispatches option 1 or 2.
 */
package com.minonix.pudding.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.R;

/**
 * 描述：配置wifi失败对话框
 */
public class ConfigWifiFailedDialog extends BaseDialog {


    private View windowView;

    DialogInterface.OnClickListener confirmListener;
    DialogInterface.OnClickListener cancelListener;
    DialogInterface.OnClickListener skipListener;
    private View contentView;

    private Button confirmButton;
    private Button cancelButton;
    private TextView messageThreeView;
    private TextView skipLinkView;

    private Context hostContext;

    public ConfigWifiFailedDialog(Context context) {
        super(context);
        this.hostContext = context;
    }

    @Override
    public void initViews() {
        // The window view is looked up but gets no click handler in this class, so outside taps do
        // nothing here.
        windowView = findViewById(R.id.window);
        contentView = findViewById(R.id.layout);
        messageThreeView = (TextView) findViewById(R.id.message_three);
        messageThreeView.setText(Html.fromHtml(hostContext.getString(R.string.master_config_fail_dialog_tips3) +
                "<u> <font color='#61d4ff'>" + hostContext.getString(R.string.master_config_fail_dialog_tips4) + "</font></u>"));
        skipLinkView = (TextView) findViewById(R.id.skip_link);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);

        // Listeners registered before the views existed were only stored; these calls attach them
        // now.
        setConfirm(confirmListener);
        setCancel(cancelListener);
        setSkip(skipListener);

        // 动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", -AppConfig.WINDOW_HEIGHT, 0f);
        animator.setInterpolator(new OvershootInterpolator(1f));
        animator.setDuration(500);
        animator.start();
    }

    /**
     * The empty body means the back key does not close this dialog; of the controls in this class,
     * only the two buttons do.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Never cleared in this class, so after the first button press any further presses are
     * ignored.
     */
    boolean dismissing = false;

    private void dismissWithResult(final int buttonOption) {

        if (dismissing) {
            return;
        } else {
            dismissing = true;
        }

        // 动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", 0f, AppConfig.WINDOW_HEIGHT);
        animator.setInterpolator(new AnticipateInterpolator(1f));
        animator.setDuration(500);
        animator.start();

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // dismiss runs before the listener; option 1 goes to the confirm listener as
                // BUTTON_POSITIVE and option 2 to the cancel listener as BUTTON_NEGATIVE.
                ConfigWifiFailedDialog.this.dismiss();

                if (buttonOption == 1) {

                    if (null != confirmListener) {
                        confirmListener.onClick(ConfigWifiFailedDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                } else if (buttonOption == 2) {

                    if (null != cancelListener) {
                        cancelListener.onClick(ConfigWifiFailedDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
    }

    public void setConfirm(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;

        if (confirmButton == null) {

            return;
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismissWithResult(1);
            }
        });
        // The button is shown even when the listener is null; it then only closes the dialog.
        confirmButton.setVisibility(View.VISIBLE);
    }

    public void setCancel(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;

        if (cancelButton == null) {

            return;
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismissWithResult(2);
            }
        });
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void setSkip(DialogInterface.OnClickListener listener) {
        this.skipListener = listener;

        // Both views must exist, so before initViews the listener is only stored.
        if (messageThreeView == null || skipLinkView == null) {

            return;
        }

        messageThreeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (null != skipListener) {
                    // Skip reports BUTTON_NEGATIVE, the same code cancel uses. It neither
                    // dismisses the dialog nor checks dismissing, so it can fire repeatedly, even
                    // during the exit animation.
                    skipListener.onClick(ConfigWifiFailedDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        messageThreeView.setVisibility(View.VISIBLE);

        skipLinkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (null != skipListener) {
                    // The skip link behaves exactly like tapping the third message.
                    skipListener.onClick(ConfigWifiFailedDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        skipLinkView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_config_wifi_failed;
    }
}
