/*
 * Builds a general message dialog whose title, message and button texts can be set before or after
 * its views exist. Each setter stores its value and applies it only once the view has been found,
 * and initViews replays all four setters. An empty title or message hides its view, and an empty
 * button text hides the button and drops its listener. Closing goes through onDismiss, which runs
 * once per instance because of the dismissed flag and then calls the listener matching the option.
 */
package com.minonix.pudding.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minonix.pudding.R;

/**
 * 
 * 描述：客户端自定义对话框，含标题、消息、确定和取消按钮。
 * 确定按钮回调 DialogInterface.BUTTON_POSITIVE，取消按钮回调 DialogInterface.BUTTON_NEGATIVE；
 * 点击空白处仅在 mDismissIsCancel 为 true 时回调取消监听。
 */
public class CustomDialog extends BaseDialog {

    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private Button cancelButton;
    private String titleText;
    private String messageText;
    private String confirmText;
    private String cancelText;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;
    /**
     * Applied only when setMessage(String) runs, so it must be set before the message, or before
     * initViews, to take effect.
     */
    private int messageGravity = Gravity.CENTER;
    /**
     * Set on the first onDismiss and never cleared in this class, so later taps or back presses
     * are ignored.
     */
    boolean dismissed = false;

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);
        // Replays values stored before the views were found; setConfirm runs before setCancel,
        // whose empty-text branch restyles the confirm button.
        setTitle(titleText);
        setMessage(messageText);
        setConfirm(confirmText, confirmListener);
        setCancel(cancelText, cancelListener);
        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While isCannotClose reports true, outside taps do nothing; the same check guards
                // the back key.
                if (isCannotClose()) {
                    return;
                }
                onDismiss(3);
            }
        });
        // A no-op listener makes the panel clickable, so it handles its own taps.
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isCannotClose()) {
            return;
        }
        onDismiss(3);
    }

    public void onDismiss(int btnOption) {
        if (dismissed)
            return;
        dismissed = true;

        dismiss();

        // Option 1 calls the confirm listener and 2 the cancel listener. Any other value, such as
        // 3 from an outside tap or back, calls the cancel listener only when mDismissIsCancel is
        // true. dismiss has already run in each case.
        if (btnOption == 1) {
            if (null != confirmListener) {
                confirmListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (btnOption == 2) {
            if (null != cancelListener) {
                cancelListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        } else if (mDismissIsCancel) {
            if (null != cancelListener) {
                cancelListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        }

    }

    public void setConfirm(int textId, DialogInterface.OnClickListener listener) {
        // Resource ids are resolved through the dialog's context and passed to the String
        // overload.
        this.setConfirm(getContext().getString(textId), listener);
    }

    public void setCancel(int textId, DialogInterface.OnClickListener listener) {
        this.setCancel(getContext().getString(textId), listener);
    }

    @Override
    public void setTitle(int textId) {
        this.setTitle(getContext().getString(textId));
    }

    public void setMessage(int textId) {
        this.setMessage(getContext().getString(textId));
    }

    @Override
    public void setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title))
            return;
        // Empty values are ignored here instead of hiding the title; a non-empty value goes to
        // setTitle(String), the most specific overload for a String argument.
        this.setTitle(title.toString());
    }

    public void setMessage(CharSequence message) {
        if (TextUtils.isEmpty(message))
            return;
        this.setMessage(message.toString());
    }

    public void setTitle(String text) {
        titleText = text;
        if (titleView == null) {
            return;
        }
        // Null or empty text hides the title view; any other text is shown.
        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(String text) {
        messageText = text;
        if (messageView == null) {
            return;
        }

        if (TextUtils.isEmpty(messageText)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setGravity(messageGravity);
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setConfirm(String text, DialogInterface.OnClickListener listener) {
        confirmText = text;
        confirmListener = listener;
        if (confirmButton == null) {
            return;
        }
        // Empty text removes the button and clears its stored listener, so a later onDismiss(1)
        // calls nothing.
        if (TextUtils.isEmpty(confirmText)) {

            confirmListener = null;
            confirmButton.setOnClickListener(null);
            confirmButton.setVisibility(View.GONE);
        } else {

            confirmButton.setText(confirmText);
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onDismiss(1);
                }
            });
            confirmButton.setVisibility(View.VISIBLE);

        }
    }

    public void setCancel(String text, DialogInterface.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
        if (cancelButton == null) {
            return;
        }
        if (TextUtils.isEmpty(cancelText)) {
            cancelListener = null;
            cancelButton.setOnClickListener(null);
            cancelButton.setVisibility(View.GONE);
            // With no cancel button, the confirm button takes sel_bottom_all_radius as its
            // background; nothing here restores the earlier background if cancel text is set again
            // later.
            confirmButton.setBackgroundResource(R.drawable.sel_bottom_all_radius);
        } else {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onDismiss(2);
                }
            });
            cancelButton.setVisibility(View.VISIBLE);
        }

    }

    public void setMessageGravity(int gravity) {
        this.messageGravity = gravity;
    }

    public void setMessageLeftGravity() {
        this.messageGravity = Gravity.LEFT;
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_custom;
    }
}
