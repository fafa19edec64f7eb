/*
 * Collects a phone number and a dial code to invite a user under a master id, asks for
 * confirmation, then sends the invite. newInstance puts the master id in the arguments, and
 * onCreate reads it back. onCreateView binds the views through the generated binding, whose click
 * handlers call onAreaCodeLayout, cancel and confirm. A code picked in AreaCodeActivity comes back
 * through onActivityResult and replaces countryCode, which both the length check in confirm and
 * the request use. confirm validates the input and shows a CustomDialog; its confirm button runs
 * submitInvite and closes this fragment, and the network callbacks then report the outcome through
 * toasts, an SMS screen or the success listener.
 */
package com.minonix.pudding.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.R;
import com.minonix.pudding.activity.AreaCodeActivity;
import com.minonix.pudding.activity.MemberManagerActivity;
import com.minonix.pudding.model.InviteRspData;
import com.minonix.pudding.model.InviteUser;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;

public class InviteUserPopunFragment extends PopupFragment{

    private static final String TAG = "InviteUserDialog";
    /**
     * newInstance sets it. onAreaCodeLayout does nothing while it is null. confirm and submitInvite
     * use it without a check, so newInstance must have been given a non-null activity.
     */
    MemberManagerActivity memberManagerActivity;
    /**
     * Callback run when an invite succeeds for a number the server does not report as
     * unregistered; it is not run on the SMS path or on error.
     */
    public interface SucListener{
        void success();

    }
    Unbinder binder;
    TextView codeShowName;
    TextView codeName;
    LinearLayout areaCodeLayout;
    EditText mPhone;
    Button cancel;
    Button confirm;
    /**
     * Dial code sent as pcode and used to choose the length rule in confirm; it starts as "+7" and
     * is replaced by the "show" extra returned from AreaCodeActivity.
     */
    private String countryCode = "+7";

    private String masterId;
    private ApiHelper apiHelper;
    private SucListener sucListener;
    /**
     * Confirmation dialog built by the latest confirm call.
     */
    private CustomDialog customDialog;

    /**
     * masterId travels in the arguments Bundle and is read back in onCreate. The activity does not
     * go in the Bundle; it is held in a field.
     */
    public static InviteUserPopunFragment newInstance(String id, MemberManagerActivity activity){
        Bundle bundle = new Bundle();
        bundle.putString("masterId", id);
        InviteUserPopunFragment inviteUserDialog = new InviteUserPopunFragment();
        inviteUserDialog.setArguments(bundle);
        inviteUserDialog.memberManagerActivity = activity;
        return inviteUserDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the host is a MemberManagerActivity the field is set from it, so it is filled even
        // when the fragment is attached without going through newInstance.
        if (activity instanceof MemberManagerActivity) {
            memberManagerActivity = (MemberManagerActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; the master id later becomes the request's
        // mainctl.
        masterId = getArguments().getString("masterId");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.dialog_invite_user, container, false);
        binder = ButterKnife.bind(this,view);
        return view;
    }
    public void onAreaCodeLayout() {
        if (memberManagerActivity == null) {
            return;
        }
        Intent intent = new Intent(memberManagerActivity, AreaCodeActivity.class);
        // Request code 100 must match the check in onActivityResult, and the fragment's own
        // startActivityForResult is used so the result comes back to this fragment.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both "code" and "show" must be present, otherwise the result is ignored and the current
        // code stays; only "show" becomes countryCode, while "name" is just displayed.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("code") == null) {
                return;
            }
            if (data.getStringExtra("show") == null) {
                return;
            }
            String show = data.getStringExtra("show");
            String name = data.getStringExtra("name");
            codeShowName.setText(show);
            codeName.setText(name);
            countryCode = show;
        }
    }

    public void cancel() {
        dismissAllowingStateLoss();
    }

    public void confirm(){
        final String phone = mPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toaster.show(R.string.empty_phone);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Toaster.show(R.string.login_check_phone_empty);
            return;
        }
        // The length rule depends on the dial code and is applied to what Util.getPhone returns:
        // "+86" needs exactly 11 characters, "+7" exactly 10, and any other code 1 to 20. For
        // example with "+7", 9 characters fail and 10 pass; with another code 12 pass and 21 fail.
        if (countryCode.equals("+86")) {
            if (11 != Util.getPhone(phone).length()) {
                Toaster.show(R.string.login_check_phone_length);
                return;
            }
        } else if (countryCode.equals("+7")) {
            if (10 != Util.getPhone(phone).length()) {
                Toaster.show(R.string.login_check_phone_length);
                return;
            }
        } else {
            if (20 < Util.getPhone(phone).length()
                    || Util.getPhone(phone).length() < 1) {
                Toaster.show(R.string.login_check_phone_length);
                return;
            }
        }

        // Hides a confirmation still showing from an earlier tap so two do not stack.
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.hide();
        }
        customDialog = new CustomDialog(memberManagerActivity);
        customDialog.setTitle(R.string.title_notify);
        customDialog.setMessage(memberManagerActivity.getString(
                R.string.invite_mem_sure, phone));
        customDialog.setCancel(R.string.butn_cancel, null);
        // The confirm button sends the invite and dismisses this fragment right away, before the
        // server answers; the callbacks in submitInvite run after that and work through
        // memberManagerActivity.
        customDialog.setConfirm(R.string.butn_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        submitInvite(phone);
                        dismissAllowingStateLoss();
                    }
                });
        customDialog.show();
    }
    /**
     * mPhone is set by the view binding, so this works only after onCreateView.
     */
    public void setPhoneNum(String num){
        mPhone.setText(num);
    }
    private void submitInvite(final String phone) {

        EventAgent.onEvent("44");
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.hide();
        }

        // The phone goes out as returned by Util.getPhone, together with the master id, the
        // current dial code and a fixed language value.
        InviteUser inviteBean = new InviteUser();
        inviteBean.setMainctl(masterId);
        inviteBean.setPhone(Util.getPhone(phone));
        inviteBean.setPcode(countryCode);
        inviteBean.setLang("ru");

        apiHelper = ApiHelper.getInstance();

        // Progress view shown for the request; each callback hides it first.
        final ProgressView progressView = new ProgressView(memberManagerActivity, R.string.inviting_user);
        apiHelper.inviteUser(inviteBean, TAG, new Response.Listener<InviteRspData>() {
                    @Override
                    public void onResponse(InviteRspData inviteRspData) {
                        progressView.hide();
                        if (inviteRspData == null){
                            MLog.loge(TAG, "invite user bind ,break data is null");
                            return;
                        }
                        // A regist section saying the number is not registered ends with the SMS
                        // invitation screen instead of success; a missing regist section is
                        // treated as success.
                        if (inviteRspData.getRegist() != null){
                            boolean isRegister = inviteRspData.getRegist().isRegisted();
                            if (!isRegister) {
                                Toaster.show(R.string.invite_send_sms_tip);
                                Util.openSms(Util.getPhone(phone),
                                        R.string.invite_content, memberManagerActivity);
                                return;
                            }
                        }
                        Toaster.show(R.string.invite_user_succeed);
                        // setSucListener must have been called before an invite succeeds, since
                        // the listener is used without a null check.
                        sucListener.success();
                        memberManagerActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressView.hide();
                        // Falls back to the generic failure text when the error carries no
                        // ApiException or when ErrorCodeData has no message for its code.
                        ApiException exception = Util.getApiException(volleyError);
                        if (exception == null) {
                            Toaster.show(R.string.invite_user_failed);
                        } else {
                            String msg = ErrorCodeData.getErrorMsg(exception
                                    .getErrorCode());
                            if (!TextUtils.isEmpty(msg)) {
                                Toaster.show(msg);
                            } else {
                                Toaster.show(R.string.invite_user_failed);
                            }
                        }
                    }
                });
    }
    public void setSucListener(SucListener listener){
        sucListener = listener;
    }

    /**
     * Style returned to PopupFragment for this popup.
     */
    @Override
    public int OnCreateTheme() {
        return R.style.AppTheme_Popup_Notification;
    }
}
