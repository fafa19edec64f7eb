/*
 * Shows a full-screen text-input dialog with an optional title, message, preset text, hint and up
 * to two buttons. Each setter stores its value and touches a view only after setupViews has looked
 * the views up in onCreate, and setupViews replays every stored value. Confirm, cancel, outside
 * taps and back all go through dismissWithResult, whose which code picks the listener (1 confirm,
 * 2 cancel, 3 none). The dismissed flag, reset by show, limits each showing to one result. A
 * TextWatcher shows or hides the input's clear icon as the text turns non-empty or empty.
 */
package com.minonix.pudding.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.view.CustomEditText;

public class InputDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private CustomEditText inputView;
    private Button confirmButton;
    private Button cancelButton;
    private String title;
    private String message;
    private String inputText;
    private String hint;
    private String confirmText;
    private String cancelText;
    private OnClickListener confirmListener;
    private OnClickListener cancelListener;
    /**
     * Set by the first dismissWithResult call and cleared again in show, so a reused dialog can
     * deliver one result per showing.
     */
    boolean dismissed = false;
    /**
     * Tracks whether the clear icon and its click handler are installed, so each typed character
     * does not install them again.
     */
    private boolean clearIconShown;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Reads the input view's current text rather than the callback argument. Deleting the
            // last character hides the icon, and typing the first one shows it.
            if (TextUtils.isEmpty(inputView.getText())) {
                hideClearIcon();
            } else {
                showClearIcon();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public InputDialog(Context context) {
        super(context, R.style.NewDialog);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_input);
        setupViews();

        // The window is stretched to MATCH_PARENT both ways after the content is set, so the
        // layout's window view covers the screen. Its click handler then acts as the tap outside
        // the panel.
        Window window = this.getWindow();
        WindowManager.LayoutParams manager = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        manager.width = WindowManager.LayoutParams.MATCH_PARENT;
        manager.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(manager);
    }

    private void setupViews() {
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        inputView = (CustomEditText) findViewById(R.id.input_name);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);

        setTitle(title);
        setMessage(message);
        setInput(inputText);
        setHint(hint);
        setConfirm(confirmText, confirmListener);
        setCancel(cancelText, cancelListener);
        // The watcher is added after setInput has run, so preset text does not pass through it;
        // setInput shows the clear icon itself for that case.
        inputView.addInputTextChangedListener(textWatcher);

        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Reads from inputView, which exists only after onCreate has run.
     */
    public String getInputText() {
        return inputView.getText();
    }

    @Override
    public void onBackPressed() {
        dismissWithResult(3);
    }

    /**
     * Dismisses first, then notifies. A which of 1 calls confirmListener with BUTTON_POSITIVE, 2
     * calls cancelListener with BUTTON_NEGATIVE, and 3, used by back and outside taps, calls
     * neither.
     */
    private void dismissWithResult(int which) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        dismiss();
        if (which == 1) {
            if (confirmListener != null) {
                confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (which == 2) {
            if (cancelListener != null) {
                cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    }

    public void setConfirm(int buttonText, OnClickListener listener) {
        setConfirm(getContext().getString(buttonText), listener);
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

    public void setInput(int inputId) {
        setInput(getContext().getString(inputId));
    }

    public void setHint(int hintId) {
        setHint(getContext().getString(hintId));
    }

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

    public void setInput(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        setInput(text.toString());
    }

    public void setHint(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        setHint(text.toString());
    }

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

    public void setInput(String text) {
        this.inputText = text;
        if (inputView == null) {
            return;
        }
        // Empty text leaves the field as it is, so this setter can fill the field but never clear
        // it. The clear icon is shown directly because this text may arrive before the watcher is
        // attached.
        if (!TextUtils.isEmpty(this.inputText)) {
            inputView.setText(this.inputText);
            inputView.setSelectionToEnd();
            inputView.setInputSelectAllOnFocus(false);
            inputView.setVisibility(View.VISIBLE);
            showClearIcon();
        }
    }

    public void setHint(String text) {
        this.hint = text;
        if (inputView == null) {
            return;
        }
        // An empty hint likewise leaves any earlier hint on the view.
        if (!TextUtils.isEmpty(this.hint)) {
            inputView.setHint(this.hint);
            inputView.setVisibility(View.VISIBLE);
        }
    }

    public void setConfirm(String confirmText, OnClickListener l) {
        this.confirmText = confirmText;
        this.confirmListener = l;
        if (confirmButton == null) {
            return;
        }
        // Empty button text hides the button and drops its listener, so dismissWithResult(1) has
        // nothing to call. For example, setConfirm("", l) removes both the button and l.
        if (TextUtils.isEmpty(this.confirmText)) {
            this.confirmListener = null;
            confirmButton.setOnClickListener(null);
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setText(this.confirmText);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissWithResult(1);
                }
            });
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    public void setCancel(String cancelText, OnClickListener l) {
        this.cancelText = cancelText;
        this.cancelListener = l;
        if (cancelButton == null) {
            return;
        }
        // Follows the same rule as setConfirm: no text means no button and no cancel listener.
        if (TextUtils.isEmpty(this.cancelText)) {
            this.cancelListener = null;
            cancelButton.setOnClickListener(null);
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(this.cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissWithResult(2);
                }
            });
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    // Skip showing or dismissing while the hosting activity is finishing.
    @Override
    public void show() {
        // The checks run in order. A finishing activity or an already showing dialog returns early
        // and leaves dismissed unchanged; otherwise dismissed is reset so the new showing can
        // deliver a result. Any Throwable from showing is printed, not thrown.
        try {
            Context context = getContext();
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            if (isShowing()) {
                return;
            }
            dismissed = false;
            super.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Calls super.dismiss only while showing, so dismissing a dialog that is already hidden
        // does nothing. Any failure is printed rather than thrown.
        try {
            Context context = getContext();
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showClearIcon() {
        if (clearIconShown) {
            return;
        }
        // Installs the clear icon and a click handler on the input view that empties the text.
        inputView.setInputHandleIconVisibility(View.VISIBLE);
        inputView.setInputHandleIconSrc(R.drawable.icon_clear);
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputView.setText("");
            }
        });
        clearIconShown = true;
    }

    /**
     * Resets the flag so that the next non-empty text installs the icon and handler again.
     */
    private void hideClearIcon() {
        inputView.setInputHandleIconVisibility(View.GONE);
        clearIconShown = false;
    }

}
