package com.minonix.pudding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.pudding.R;

/**
 * Bar under a recorded voice message: "back" on the left discards it and returns to recording,
 * "send" on the right sends it. The fragment sets both click actions.
 */
public class TTSMenu extends LinearLayout {
    private final TextView backButton;
    private final TextView sendButton;

    public TTSMenu(Context context) {
        this(context, null);
    }

    public TTSMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = createButton(context, R.string.back);
        sendButton = createButton(context, R.string.send);
        addView(backButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sendButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private TextView createButton(Context context, int textRes) {
        TextView button = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER);
        button.setText(textRes);
        return button;
    }

    public void setBackClick(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setBtnsendClick(View.OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }

    public void setSendVisibility(int visibility) {
        sendButton.setVisibility(visibility);
    }

    public void setBackVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }
}
