/*
 * Collects a phone number, asks for confirmation in a CustomDialog, then sends an invite request
 * through ApiHelper and reports the outcome to an optional SucListener. The confirm button only
 * builds the confirmation dialog; that dialog's confirm action calls inviteUser, which hides it,
 * shows a ProgressView and handles the Volley response or error. Outside taps, the cancel button,
 * back and a successful invite all close the dialog through dismissWithResult, which the dismissed
 * flag guards.
 */
package com.minonix.pudding.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.R;
import com.minonix.pudding.model.InviteRspData;
import com.minonix.pudding.model.InviteUser;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;

public class InviteUserDialog extends BaseDialog {

    private View windowView;
    private View layoutView;
    private EditText phoneView;
    private Button confirmButton;
    private Button cancelButton;
    private OnClickListener confirmListener;
    private OnClickListener cancelListener;
    boolean dismissed = false;
    private CustomDialog inviteDialog;
    private ApiHelper apiHelper;
    private Activity activity;
    private SucListener sucListener;
    private String phoneNum;

    /**
     * The context must be an Activity because it is cast here and later used for the progress
     * view, string lookups and the SMS screen; any other Context throws ClassCastException.
     * phoneNum is kept for the request and is not shown in the field.
     */
    public InviteUserDialog(Context context, String phoneNum) {
        super(context);
        activity = (Activity) context;
        this.phoneNum = phoneNum;
    }


    @Override
    public void initViews() {
        windowView = findViewById(R.id.window);
        layoutView = findViewById(R.id.layout);
        phoneView = (EditText) findViewById(R.id.phone);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);

        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissWithResult(3) calls no listener, so the cancel listener is notified here
                // instead, after the dismissal.
                dismissWithResult(3);
                if (cancelListener != null) {
                    cancelListener.onClick(InviteUserDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = phoneView.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toaster.show(R.string.empty_phone);
                    return;
                }
                // An earlier confirmation dialog that is still showing is hidden before a new one
                // replaces the reference, so repeated taps do not stack prompts.
                if (inviteDialog != null && inviteDialog.isShowing()) {
                    inviteDialog.hide();
                }
                inviteDialog = new CustomDialog(mContext);
                inviteDialog.setTitle(R.string.title_notify);
                // The typed number fills the message's format argument as entered; only the
                // request uses the Util.getPhone form.
                inviteDialog.setMessage(mContext.getString(R.string.invite_mem_sure, phone));
                inviteDialog.setCancel(R.string.butn_cancel, null);
                inviteDialog.setConfirm(R.string.butn_confirm, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        inviteUser(phone);
                    }
                });
                inviteDialog.show();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWithResult(3);
            }
        });
    }

    /**
     * phoneView is found in initViews, so this must be called after initViews has run.
     */
    public void setPhoneNum(String phoneNum) {
        phoneView.setText(phoneNum);
    }

    private void inviteUser(final String phone) {
        EventAgent.onEvent("44");
        // The confirmation prompt is hidden before the progress view appears, so the two do not
        // overlap.
        if (inviteDialog != null && inviteDialog.isShowing()) {
            inviteDialog.hide();
        }
        InviteUser inviteUser = new InviteUser();
        // The constructor's number goes into mainctl, and the typed number, passed through
        // Util.getPhone, goes into phone.
        inviteUser.setMainctl(phoneNum);
        inviteUser.setPhone(Util.getPhone(phone));
        apiHelper = ApiHelper.getInstance();
        final ProgressView progressView = new ProgressView(activity, R.string.inviting_user);
        progressView.show();
        apiHelper.inviteUser(inviteUser, "InviteUserDialog", new Response.Listener<InviteRspData>() {
            @Override
            public void onResponse(InviteRspData data) {
                progressView.hide();
                // With null data the progress view is hidden and the method stops, leaving this
                // dialog open and calling no listener.
                if (data == null) {
                    MLog.loge("InviteUserDialog", "invite user bind ,break data is null");
                    return;
                }
                // A non-null regist that reports not registered leads to an SMS with the invite
                // text to that number and keeps this dialog open. A missing regist counts as
                // success: it calls success, shows a toast and closes the dialog.
                if (data.getRegist() != null && !data.getRegist().isRegisted()) {
                    Toaster.show(R.string.invite_send_sms_tip);
                    Util.openSms(Util.getPhone(phone), R.string.invite_content, activity);
                } else {
                    if (sucListener != null) {
                        sucListener.success();
                    }
                    Toaster.show(R.string.invite_user_succeed);
                    dismissWithResult(3);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressView.hide();
                String errMsg;
                ApiException exception = Util.getApiException(volleyError);
                // The message comes from ErrorCodeData for the exception's error code. It falls
                // back to invite_user_failed when no ApiException is found or the code has no
                // text. It goes only to SucListener.error, and the dialog stays open for another
                // try.
                if (exception == null) {
                    errMsg = activity.getString(R.string.invite_user_failed);
                } else {
                    errMsg = ErrorCodeData.getErrorMsg(exception.getErrorCode());
                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = activity.getString(R.string.invite_user_failed);
                    }
                }
                if (sucListener != null) {
                    sucListener.error(errMsg);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        dismissWithResult(3);
    }

    /**
     * Dismisses before notifying. Only which 1 and 2 reach a listener, and every caller here
     * passes 3.
     */
    private void dismissWithResult(int which) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        dismiss();

        if (which == 1) {
            if (confirmListener != null) {
                confirmListener.onClick(this, BUTTON_POSITIVE);
            }
        } else if (which == 2) {
            if (cancelListener != null) {
                cancelListener.onClick(this, BUTTON_NEGATIVE);
            }
        }
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_invite_user;
    }

    /**
     * Receives the invite result: success after a completed invite, or error with a ready-to-show
     * message after a failed request.
     */
    public interface SucListener {
        void success();

        void error(String msg);
    }

    public void setSucListener(SucListener sucListener) {
        this.sucListener = sucListener;
    }
}
