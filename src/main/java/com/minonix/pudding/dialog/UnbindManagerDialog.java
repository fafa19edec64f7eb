package com.minonix.pudding.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.User;
import com.minonix.pudding.util.AccountUtil;

import java.util.ArrayList;

/**
 * A manager who leaves a robot shared with others first hands the manager role to one of them.
 * This dialog lists the other members of the current robot; a tap selects one. Confirm does not
 * close the dialog: the caller reads getTranUser() and hides the dialog once a member is chosen.
 */
public class UnbindManagerDialog extends BaseDialog {

    private TextView titleView;
    private LinearLayout userListLayout;
    private Button confirmButton;
    private Button cancelButton;

    private String titleText;
    private String confirmText;
    private String cancelText;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;

    /**
     * The member chosen last, or null while none is.
     */
    private User tranUser;

    boolean dismissed = false;

    public UnbindManagerDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        userListLayout = (LinearLayout) findViewById(R.id.layout_users);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(UnbindManagerDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(2);
            }
        });
        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(3);
            }
        });
        // Taps inside the panel stop here instead of closing the dialog.
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        addUserRows();
    }

    /**
     * One row for each member of the current robot other than the user.
     */
    private void addUserRows() {
        MasterDetail master = AccountUtil.getCurrentMaster();
        if (master == null || master.getUsers() == null) {
            return;
        }
        String selfId = AccountUtil.getUserId();
        ArrayList<User> users = master.getUsers();
        for (User user : users) {
            if (user == null || TextUtils.equals(selfId, user.getUserId())) {
                continue;
            }
            userListLayout.addView(createUserRow(user));
        }
    }

    private TextView createUserRow(User user) {
        TextView row = new TextView(mContext);
        row.setText(TextUtils.isEmpty(user.getName()) ? user.getUserId() : user.getName());
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mContext.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTag(user);
        setRowChecked(row, false);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRow(v);
            }
        });
        return row;
    }

    /**
     * Checks the tapped row and unchecks all others, so one member at most is chosen.
     */
    private void selectRow(View selected) {
        for (int i = 0; i < userListLayout.getChildCount(); i++) {
            View row = userListLayout.getChildAt(i);
            setRowChecked((TextView) row, row == selected);
        }
        tranUser = (User) selected.getTag();
    }

    private void setRowChecked(TextView row, boolean checked) {
        row.setSelected(checked);
        row.setTextColor(mContext.getResources().getColor(
                checked ? R.color.checked_wifi_color : R.color.unchecked_wifi_color));
    }

    @Override
    public void onBackPressed() {
        onDismiss(3);
    }

    /**
     * 2 is the cancel button, which notifies cancelListener; 3 (outside tap, Back) notifies it
     * only when mDismissIsCancel is set.
     */
    private void onDismiss(int option) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        dismiss();
        if (option == 2 || mDismissIsCancel) {
            if (cancelListener != null) {
                cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    }

    @Override
    public void setTitle(int textId) {
        titleText = getContext().getString(textId);
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    public void setConfirm(int textId, DialogInterface.OnClickListener listener) {
        confirmText = getContext().getString(textId);
        confirmListener = listener;
        if (confirmButton != null) {
            confirmButton.setText(confirmText);
        }
    }

    public void setCancel(int textId, DialogInterface.OnClickListener listener) {
        cancelText = getContext().getString(textId);
        cancelListener = listener;
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
    }

    /**
     * @return the member chosen to become manager, or null if none was tapped
     */
    public User getTranUser() {
        return tranUser;
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_unbind_manager;
    }
}
