/*
 * Shows a one-button notice dialog with an optional title and message. Each setter stores its
 * value and updates its view only once initViews has found the views; initViews then replays the
 * stored values, so setters may be called before or after the dialog is built. Outside taps and
 * the back key go through onDismiss(3) unless isCannotClose() holds, while the button calls
 * onDismiss(2). The dismissed flag lets only the first of these take effect.
 */
package com.minonix.pudding.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minonix.pudding.R;

public class IKnowDialog extends BaseDialog {

    private TextView titleView;
    private TextView messageView;
    private Button cancelButton;
    private String title;
    private String message;
    private String cancelText;
    private OnClickListener cancelListener;
    boolean dismissed = false;

    public IKnowDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        cancelButton = (Button) findViewById(R.id.cancel);

        // Replays values given to the setters before the views existed, when those calls could
        // only store them.
        setTitle(title);
        setMessage(message);
        setCancel(cancelText, cancelListener);

        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCannotClose()) {
                    return;
                }
                onDismiss(3);
            }
        });
        // A click listener on the panel itself keeps taps inside it from counting as an outside
        // tap, when the panel lies inside the window view.
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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

    /**
     * The dialog is dismissed before any callback runs. A which of 2 comes from the cancel button
     * and always reports BUTTON_NEGATIVE to cancelListener. Any other value, such as 3 from an
     * outside tap or back, reports it only when mDismissIsCancel is set.
     */
    public void onDismiss(int which) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        dismiss();
        if (which == 2) {
            if (cancelListener != null) {
                cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        } else if (mDismissIsCancel) {
            if (cancelListener != null) {
                cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    }

    public void setCancel(int buttonText, OnClickListener listener) {
        setCancel(getContext().getString(buttonText), listener);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    /**
     * Null or empty text returns early and leaves any earlier title in place. The String overload
     * differs: an empty title there hides the view.
     */
    @Override
    public void setTitle(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        setTitle(text.toString());
    }

    public void setMessage(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        setMessage(text.toString());
    }

    /**
     * A null or empty title hides the view with GONE, so the layout closes up around it.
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

    public void setCancel(String cancelText, OnClickListener l) {
        this.cancelText = cancelText;
        this.cancelListener = l;
        if (cancelButton == null) {
            return;
        }
        // Empty text hides the button and drops the listener, so neither the button nor a later
        // outside tap with mDismissIsCancel set can call it.
        if (TextUtils.isEmpty(this.cancelText)) {
            this.cancelListener = null;
            cancelButton.setOnClickListener(null);
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(this.cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDismiss(2);
                }
            });
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_iknow;
    }
}
