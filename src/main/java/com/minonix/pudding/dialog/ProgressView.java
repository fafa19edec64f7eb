package com.minonix.pudding.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minonix.pudding.R;

/**
 * Modal spinner with a line of text under it, shown while a request runs. The constructor only
 * builds it; callers show() it and hide() it when the answer arrives. An empty message shows the
 * spinner alone.
 */
public class ProgressView extends Dialog {

    private TextView messageView;
    private String message;

    public ProgressView(Context context, int messageId) {
        this(context, context.getString(messageId));
    }

    public ProgressView(Context context, String message) {
        super(context, R.style.NewDialog);
        this.message = message;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        messageView = (TextView) findViewById(R.id.message);
        // Applies the text given before the layout existed.
        setMessage(message);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the dialog for good, so isShowing() turns false and the dismiss listener runs; a
     * later show() builds it again with the current message.
     */
    @Override
    public void hide() {
        dismiss();
    }
}
