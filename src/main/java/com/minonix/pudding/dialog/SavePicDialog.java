package com.minonix.pudding.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.minonix.pudding.R;

/**
 * Menu shown on a long press of a picture: save it to the phone, or cancel. The dialog closes
 * before the listener runs.
 */
public class SavePicDialog extends BaseDialog {

    private DialogInterface.OnClickListener savePicListener;
    private DialogInterface.OnClickListener cancelListener;

    boolean dismissing = false;

    public SavePicDialog(Context context) {
        super(context);
        this.mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void initViews() {
        findViewById(R.id.save_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(1);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(2);
            }
        });
        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
    }

    @Override
    public void onBackPressed() {
        dismissWithResult(3);
    }

    /**
     * 1 save, 2 the cancel button; 3 (outside tap, Back) calls cancel only when
     * mDismissIsCancel is set.
     */
    private void dismissWithResult(int result) {
        if (dismissing) {
            return;
        }
        dismissing = true;
        dismiss();
        if (result == 1) {
            if (savePicListener != null) {
                savePicListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (result == 2 || mDismissIsCancel) {
            if (cancelListener != null) {
                cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    }

    public void setSavePic(DialogInterface.OnClickListener listener) {
        this.savePicListener = listener;
    }

    public void setCancel(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_save_pic;
    }
}
