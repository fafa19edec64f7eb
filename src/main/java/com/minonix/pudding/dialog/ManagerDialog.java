/*
 * Action sheet for a member entry that offers change manager, change name, delete member and
 * cancel. The constructor flags decide what initViews shows: change manager and delete appear only
 * when isManager is true and isSelf is false, and isSelf also relabels the name action. Each click
 * goes to dismissWithResult, which closes the dialog at once and then calls the listener
 * registered for that action, passing the action's code as which.
 */
package com.minonix.pudding.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.minonix.pudding.R;

public class ManagerDialog extends BaseDialog {
    /**
     * Codes passed as which to the action listeners; LocationPickerDialog uses the same values.
     */
    public static final int DIALOG_CLICK_CHANGE_MANAGER = 101;
    public static final int DIALOG_CLICK_CHANGE_NAME = 102;
    public static final int DIALOG_CLICK_DEL_MEMBER = 103;
    View windowView;
    private View changeManagerView;
    private TextView changeNameView;
    private View deleteMemView;
    private View cancelView;
    DialogInterface.OnClickListener cancelListener;
    DialogInterface.OnClickListener changeManagerListener;
    DialogInterface.OnClickListener changeNameListener;
    DialogInterface.OnClickListener deleteMemListener;

    private boolean isSelf;
    private boolean isManager;

    /**
     * Set on the first dismissWithResult and not cleared, so later taps on this instance do
     * nothing.
     */
    boolean dismissing = false;

    public ManagerDialog(Context context, boolean isManager, boolean isSelf) {
        super(context);
        mContext = context;
        this.isManager = isManager;
        this.isSelf = isSelf;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void initViews() {
        windowView = findViewById(R.id.window);
        changeManagerView = findViewById(R.id.change_manager);
        changeNameView = (TextView) findViewById(R.id.change_name);
        deleteMemView = findViewById(R.id.delete_mem);
        cancelView = findViewById(R.id.cancel);

        // changeNameView was found just above, which setChangeNameText needs.
        if (isSelf) {
            setChangeNameText(R.string.change_my_name);
        }

        // A manager viewing someone else sees every action; a manager viewing themselves, or any
        // non-manager, gets change manager and delete hidden.
        if (isManager) {
            if (isSelf) {
                changeManagerView.setVisibility(View.GONE);
                deleteMemView.setVisibility(View.GONE);
            } else {
                changeManagerView.setVisibility(View.VISIBLE);
                deleteMemView.setVisibility(View.VISIBLE);
            }
        } else {
            changeManagerView.setVisibility(View.GONE);
            deleteMemView.setVisibility(View.GONE);
        }

        // An outside tap, the cancel button and back all use result 3, which ends in the last
        // branch of dismissWithResult.
        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });

        changeManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(ManagerDialog.DIALOG_CLICK_CHANGE_MANAGER);
            }
        });

        changeNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(ManagerDialog.DIALOG_CLICK_CHANGE_NAME);
            }
        });

        deleteMemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(ManagerDialog.DIALOG_CLICK_DEL_MEMBER);
            }
        });
    }

    @Override
    public void onBackPressed() {
        dismissWithResult(3);
    }

    private void dismissWithResult(final int result) {
        if (dismissing) {
            return;
        }
        dismissing = true;
        // Unlike in LocationPickerDialog there is no exit animation: dismiss happens first and the
        // listener runs right after, in the same call.
        dismiss();

        if (result == 2) {
            if (cancelListener != null) {
                cancelListener.onClick(ManagerDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        } else if (result == ManagerDialog.DIALOG_CLICK_CHANGE_MANAGER) {
            if (changeManagerListener != null) {
                changeManagerListener.onClick(ManagerDialog.this, ManagerDialog.DIALOG_CLICK_CHANGE_MANAGER);
            }
        } else if (result == ManagerDialog.DIALOG_CLICK_CHANGE_NAME) {
            if (changeNameListener != null) {
                changeNameListener.onClick(ManagerDialog.this, ManagerDialog.DIALOG_CLICK_CHANGE_NAME);
            }
        } else if (result == ManagerDialog.DIALOG_CLICK_DEL_MEMBER) {
            if (deleteMemListener != null) {
                deleteMemListener.onClick(ManagerDialog.this, ManagerDialog.DIALOG_CLICK_DEL_MEMBER);
            }
        } else {
            // Result 3, and any other unmatched code, calls the cancel listener only when
            // mDismissIsCancel is set.
            if (mDismissIsCancel) {
                if (cancelListener != null) {
                    cancelListener.onClick(ManagerDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        }
    }

    public void setCancel(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setChangeManager(DialogInterface.OnClickListener listener) {
        changeManagerListener = listener;
    }

    public void setChangeName(DialogInterface.OnClickListener listener) {
        changeNameListener = listener;
    }

    public void setDeleteMem(DialogInterface.OnClickListener listener) {
        deleteMemListener = listener;
    }

    /**
     * changeNameView is null until initViews runs, so callers must wait until then before
     * relabeling.
     */
    public void setChangeNameText(int resId) {
        changeNameView.setText(resId);
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_manager_view;
    }
}
