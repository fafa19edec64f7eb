/*
 * Shows a menu of three items and turns a tap into a call on that item's DialogInterface listener
 * after dismissing the dialog. The click handlers bound in initViews and the back key all go
 * through onDismiss, which maps 101, 102 and 103 to the three listeners. It treats 3, used for
 * outside taps and back, as a plain close.
 */
package com.minonix.pudding.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.minonix.pudding.R;

/**
 * 描述：通用菜单对话框
 */
public class CommonMenuDialog extends BaseDialog {

    /**
     * These codes are passed as the which argument to the item listeners in place of the
     * DialogInterface BUTTON_* constants.
     */
    public final static int DIALOG_CLICK_ITEM1 = 101;
    public final static int DIALOG_CLICK_ITEM2 = 102;
    public final static int DIALOG_CLICK_ITEM3 = 103;

    View windowView;

    DialogInterface.OnClickListener item1Listener;
    DialogInterface.OnClickListener item2Listener;
    DialogInterface.OnClickListener item3Listener;

    private View menuItem1View;
    private View menuItem2View;
    private View menuItem21View;

    public CommonMenuDialog(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void initViews() {
        windowView = findViewById(R.id.window);
        menuItem1View = findViewById(R.id.menu_item1);
        menuItem2View = findViewById(R.id.menu_item2);
        // menu_item21 is the view bound to the third item code.
        menuItem21View = findViewById(R.id.menu_item21);

        windowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDismiss(3);
            }
        });

        menuItem1View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onDismiss(DIALOG_CLICK_ITEM1);
            }
        });

        menuItem2View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onDismiss(DIALOG_CLICK_ITEM2);
            }
        });

        menuItem21View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onDismiss(DIALOG_CLICK_ITEM3);
            }
        });
    }

    @Override
    public void onBackPressed() {

        onDismiss(3);
    }

    public void onDismiss(int btnOption) {

        // Unlike the other dialogs here, no flag guards repeated calls. dismiss runs first, and
        // the listener field is read at tap time, so listeners set after initViews still take
        // effect.
        dismiss();

        if (btnOption == DIALOG_CLICK_ITEM1) {

            if (null != item1Listener) {
                item1Listener.onClick(CommonMenuDialog.this, DIALOG_CLICK_ITEM1);
            }
        } else if (btnOption == DIALOG_CLICK_ITEM2) {

            if (null != item2Listener) {
                item2Listener.onClick(CommonMenuDialog.this, DIALOG_CLICK_ITEM2);
            }
        } else if (btnOption == DIALOG_CLICK_ITEM3) {

            if (null != item3Listener) {
                item3Listener.onClick(CommonMenuDialog.this, DIALOG_CLICK_ITEM3);
            }
        }
    }

    public DialogInterface.OnClickListener getMenuItem1Listener() {
        return item1Listener;
    }

    /**
     * A null listener is allowed; the item tap then only closes the dialog.
     */
    public void setMenuItem1Listener(DialogInterface.OnClickListener listener) {
        this.item1Listener = listener;
    }

    public DialogInterface.OnClickListener getMenuItem2Listener() {
        return item2Listener;
    }

    public void setMenuItem2Listener(DialogInterface.OnClickListener listener) {
        this.item2Listener = listener;
    }

    public DialogInterface.OnClickListener getMenuItem3Listener() {
        return item3Listener;
    }

    public void setMenuItem3Listener(DialogInterface.OnClickListener listener) {
        this.item3Listener = listener;
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_common_menu;
    }
}
