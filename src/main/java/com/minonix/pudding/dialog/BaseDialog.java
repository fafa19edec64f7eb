package com.minonix.pudding.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.minonix.pudding.R;

/**
 * Base of the app's full-window dialogs. The layout from getContentResourceId fills the screen;
 * its root (R.id.window in the subclasses) catches taps around the panel. initViews runs once
 * the layout is set, on the first show().
 */
public abstract class BaseDialog extends Dialog {

    protected Context mContext;

    /**
     * When true, closing by an outside tap or Back counts as cancel and notifies the cancel
     * listener; subclasses read it in their dismiss handling.
     */
    protected boolean mDismissIsCancel = false;

    /**
     * While true, outside taps and Back leave the dialog open.
     */
    private boolean cannotClose = false;

    public BaseDialog(Context context) {
        super(context, R.style.NewDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentResourceId());

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        initViews();
    }

    public boolean isCannotClose() {
        return cannotClose;
    }

    public void setCannotClose(boolean cannotClose) {
        this.cannotClose = cannotClose;
    }

    public abstract int getContentResourceId();

    public abstract void initViews();
}
