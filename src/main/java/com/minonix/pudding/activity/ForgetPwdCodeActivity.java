/*
 * Second step of a password reset, given a phone number and an area code as extras. It starts a
 * 60-second resend countdown at once and watches the SMS content provider so a four-digit code can
 * fill itself in. The user types a new password and the code; a TextWatcher keeps the clear icons
 * and the reset button in line with both fields. Resend and reset each check the phone length for
 * the area code before calling ApiHelper. A successful reset sends a local finish broadcast and
 * opens login. The countdown thread posts the seconds left to a handler that holds the activity
 * weakly and updates the resend button on the main thread.
 */
package com.minonix.pudding.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.common.AutoGetCaptchaObserver;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.ResetData;
import com.minonix.pudding.model.ValidCode;
import com.minonix.pudding.model.ValidCodeRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.PasswordUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.CustomEditText;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * <p/>
 * 功能描述：忘记密码，获取验证码页面
 */
public class ForgetPwdCodeActivity extends BaseActivity implements View.OnClickListener,
        AutoGetCaptchaObserver.AutoCaptchaCallback{

    private String phone;
    /**
     * Overwritten in onCreate by the EXTRA_AREA extra, which then picks the phone-length rule in
     * sendVerificationCode and resetPassword.
     */
    private String areaCode="+7";
    /**
     * Record whether each clear icon is already set up, so the show methods don't rebuild their
     * listener on every keystroke.
     */
    private boolean firstClearShown;
    private boolean codeClearShown;
    /**
     * False means the password is masked; togglePasswordVisibility flips it.
     */
    private boolean passwordVisible;

    /**
     * Seconds elapsed in the current countdown. CountdownThread writes it and startCountdown
     * resets it on the main thread.
     */
    private int countdownSeconds = 0;
    private CountdownThread countdownThread;
    /**
     * Created in onCreate on the main thread, so its messages run there; it is nulled in
     * onDestroy.
     */
    private ResendHandler resendHandler;

    private CustomEditText passwordInput;
    private CustomEditText codeInput;
    private TextView resendButton;
    private TextView resetButton;

    private AutoGetCaptchaObserver captchaObserver;
    private ApiHelper apiHelper;
    private LocalBroadcastManager broadcastManager;

    /**
     * Only onTextChanged acts, re-checking icons and the reset button after every edit in either
     * field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            updateButtonStates();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Reads the extras, builds the handler before startCountdown so the first post is not dropped,
     * and starts the countdown once the views exist because it clears codeInput.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("EXTRA_PHONE");
        areaCode = getIntent().getStringExtra("EXTRA_AREA");
        // finish() does not end onCreate, so the rest of setup still runs even when the phone
        // extra is empty.
        if(TextUtils.isEmpty(phone)){
            finish();
        }
        setContentView(R.layout.act_forget_pwd_code);
        resendHandler = new ResendHandler(this);
        initViews();
        initTitleBar();
        startCountdown();
        apiHelper = ApiHelper.getInstance();

        // Registered once on the SMS URI with descendants included. The observer gets a keyword, a
        // four-digit pattern and this activity as callback, so extracted codes arrive in
        // onReturnCaptcha; onDestroy unregisters it.
        if (captchaObserver == null) {
            captchaObserver = new AutoGetCaptchaObserver(GlobalApplication.mApp, "布丁", "(\\d{4})", this);
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, captchaObserver);
        }
    }

    private void initViews() {
        codeInput = (CustomEditText) findViewById(R.id.input_vcode);
        resendButton = (TextView) findViewById(R.id.btn_resend_vcode);
        passwordInput = (CustomEditText) findViewById(R.id.pwd);

        resendButton.setOnClickListener(this);
        resetButton = (TextView) findViewById(R.id.btn_reset_pwd);
        resetButton.setOnClickListener(this);

        // 密码
        passwordInput.setInputHandleIconVisibility(View.VISIBLE);
        // The password field's input-handle icon toggles visibility, so its clear icon uses the
        // separate first-handle slot instead.
        passwordInput.setInputHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        // 密码
        passwordInput.addInputTextChangedListener(textWatcher);
        // 验证码
        codeInput.addInputTextChangedListener(textWatcher);

        // 默认重置按钮不可点击
        Util.disableBtn(resetButton);
    }

    private void initTitleBar() {
        ImageView backBtn = (ImageView) findViewById(R.id.butn_left);
        backBtn.setImageResource(R.drawable.sel_butn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_forget_pwd);
    }

    /**
     * Shows plain text when masked and masks it when shown, swapping the eye icon to match, then
     * moves the cursor back to the end.
     */
    private void togglePasswordVisibility() {
        if (!passwordVisible) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.setInputHandleIconSrc(R.drawable.icon_eye_off);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setInputHandleIconSrc(R.drawable.icon_eye_on);
        }
        passwordVisible = !passwordVisible;
        passwordInput.setSelectionToEnd();
    }

    /**
     * Empty results are ignored so an existing code isn't wiped; setting the text fires
     * textWatcher, which refreshes the buttons.
     */
    @Override
    public void onReturnCaptcha(String captcha) {
        if (!TextUtils.isEmpty(captcha)) {
            codeInput.setText(captcha);
        }
    }

    /**
     * Dispatches by view id to the only two views registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_resend_vcode:
                sendVerificationCode();
                break;
            case R.id.btn_reset_pwd:
                resetPassword();
                break;
        }
    }

    /**
     * 倒计时开始之前先清空验证码
     */
    private void startCountdown() {
        // Each call clears the code and zeroes the shared counter, then starts a fresh thread
        // whose first post shows 60 seconds.
        codeInput.setText("");
        countdownSeconds = 0;
        countdownThread = new CountdownThread();
        countdownThread.start();
    }

    /**
     * The message's what field carries the seconds left. The null check covers posts that arrive
     * after onDestroy has dropped the handler.
     */
    private void postCountdownMessage(int time) {
        if (resendHandler != null) {
            resendHandler.sendEmptyMessage(time);
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        // The length rules run on Util.getPhone(phone): +86 needs 11 characters, +7 needs 10, and
        // any other code needs 1 to 20. A 9-digit number under +7 is rejected with a toast and no
        // request is sent.
        try {
            if(TextUtils.isEmpty(phone)){
                Toaster.show(R.string.login_check_phone_empty);
                return;
            }
            if (areaCode.equals("+86")) {
                if (11 != Util.getPhone(phone).length()) {
                    Toaster.show(R.string.login_check_phone_length);
                    return;
                }
            } else if (areaCode.equals("+7")) {
                if (10 != Util.getPhone(phone).length()) {
                    Toaster.show(R.string.login_check_phone_length);
                    return;
                }
            } else {
                if (Util.getPhone(phone).length() > 20 || Util.getPhone(phone).length() < 1) {
                    Toaster.show(R.string.login_check_phone_length);
                    return;
                }
            }
            ValidCode validCode = new ValidCode();
            validCode.setPhone(phone);
            // The usage "password" and the language "ru" are fixed values in this request.
            validCode.setUsage("password");
            validCode.setPcode(areaCode);
            validCode.setLang("ru");
            final ProgressView progressView = new ProgressView(this, getString(R.string.sending_verification,phone));
            progressView.show();
            // The string "ForgetPwdCodeActivity" is passed along with the request, next to the
            // success and error listeners.
            apiHelper.sendValidCode(validCode, "ForgetPwdCodeActivity",
                    new Response.Listener<ValidCodeRsp>() {
                        @Override
                        public void onResponse(ValidCodeRsp rsp) {
                            progressView.hide();
                            Toaster.show(R.string.send_verification_succeed);
                            // On success the countdown restarts, which also empties the code
                            // field.
                            startCountdown();
                        }
                    },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressView.hide();
                            ApiException apiException = Util.getApiException(error);
                            if (apiException != null) {
                                // Error code -31 has its own message. Other codes go through
                                // ErrorCodeData, with the generic failure text as fallback when no
                                // message maps.
                                if(-31 == apiException.getErrorCode()){
                                    Toaster.show(R.string.get_vc_code_offen);
                                } else{
                                    String msg = ErrorCodeData.getErrorMsg(apiException.getErrorCode());
                                    if (TextUtils.isEmpty(msg)) {
                                        Toaster.show(R.string.send_verification_failed);
                                    } else {
                                        Toaster.show(msg);
                                    }
                                }
                            } else {
                                Toaster.show(R.string.send_verification_failed);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // Repeats the phone checks from sendVerificationCode, then validates the password and the
        // code before building the request.
        try {
            if(TextUtils.isEmpty(phone)){
                Toaster.show(R.string.login_check_phone_empty);
                return;
            }
            if (areaCode.equals("+86")) {
                if (11 != Util.getPhone(phone).length()) {
                    Toaster.show(R.string.login_check_phone_length);
                    return;
                }
            } else if (areaCode.equals("+7")) {
                if (10 != Util.getPhone(phone).length()) {
                    Toaster.show(R.string.login_check_phone_length);
                    return;
                }
            } else {
                if (Util.getPhone(phone).length() > 20 || Util.getPhone(phone).length() < 1) {
                    Toaster.show(R.string.login_check_phone_length);
                    return;
                }
            }

            // The password is trimmed and needs at least 6 characters: "12345 " trims to 5 and is
            // rejected.
            String pwd = passwordInput.getText().trim();
            if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                Toaster.show(R.string.login_check_pwd_empty);
                return;
            }

            // After trimming, the code must be exactly 4 characters, matching the four-digit SMS
            // pattern.
            String verify = codeInput.getText().trim();
            if (TextUtils.isEmpty(verify) || verify.length() != 4) {
                Toaster.show(R.string.login_check_vcode_empty);
                return;
            }

            final ProgressView progressView = new ProgressView(this, R.string.reseting_pwd);

            ResetData resetData = new ResetData();
            // Sends the Util.getPhone form of the number, the same form the length checks
            // measured.
            resetData.setPhone(Util.getPhone(phone));
            resetData.setValidcode(verify);
            resetData.setPcode(areaCode);
            resetData.setLang("ru");
            // The password is not sent as typed; it goes through PasswordUtil.getJuanPassword
            // first.
            resetData.setNewpasswd(PasswordUtil.getJuanPassword(pwd));
            apiHelper.resetPwd(resetData,"ForgetPwdCodeActivity",
                    new Response.Listener<JuanRspData>() {
                        @Override
                        public void onResponse(JuanRspData juanRspData) {
                            Toaster.show(R.string.reset_pwd_succeed);
                            // The LocalBroadcastManager is fetched on first use and reused on
                            // later resets.
                            if (broadcastManager == null) {
                                broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                            }
                            // Receivers registered with the local manager for this action get it
                            // before login opens.
                            broadcastManager.sendBroadcast(new Intent("com.minonix.pudding.action.receiver.finishActivity"));
                            IntentUtil.showLoginActivity(ForgetPwdCodeActivity.this);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressView.hide();
                            final ApiException apiException = Util.getApiException(error);
                            // API errors show the mapped message, or the server's description when
                            // none maps. Failures without an ApiException open a dialog instead.
                            if (apiException != null) {
                                String msg = ErrorCodeData.getErrorMsg(apiException.getErrorCode());
                                if (TextUtils.isEmpty(msg)) {
                                    Toaster.show(apiException.getErrorDesc());
                                } else {
                                    Toaster.show(msg);
                                }
                            } else {
                                final CustomDialog dialog = new CustomDialog(ForgetPwdCodeActivity.this);
                                dialog.setMessage(R.string.reset_pwd_failed);
                                dialog.setCancel(R.string.butn_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setConfirm(R.string.butn_retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Retry runs the whole resetPassword again, validation
                                        // included, with the current field contents.
                                        resetPassword();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * 更新各输入框“清除”按钮的显示
     * 更新重置按钮的状态
     */
    private void updateButtonStates() {
        // Handles icon visibility and reset-button state together, so the button is enabled only
        // when both fields hold text.
        String password = passwordInput.getText();
        String vcode = codeInput.getText();
        if (!TextUtils.isEmpty(password)) {
            showFirstClear();
        } else {
            hideFirstClear();
        }
        if (!TextUtils.isEmpty(vcode)) {
            showCodeClear();
        } else {
            hideCodeClear();
        }

        // 两个输入框都不为空时，按钮才可点击
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(vcode)) {
            Util.enableBtn(resetButton, R.drawable.sel_btn_solid);
        } else {
            Util.disableBtn(resetButton);
        }
    }

    // 密码的“清除”按钮事件
    private void showFirstClear() {
        // The flag stops the listener being rebuilt on each change; hideFirstClear resets it.
        if (firstClearShown) return;

        passwordInput.setFirstHandleIconVisibility(View.VISIBLE);
        passwordInput.setFirstHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        firstClearShown = true;
    }

    /**
     * Hiding always sets GONE and clears the flag, so the next non-empty text sets the icon up
     * again.
     */
    private void hideFirstClear() {
        passwordInput.setFirstHandleIconVisibility(View.GONE);
        firstClearShown = false;
    }

    // 验证码的“清除”按钮事件
    private void showCodeClear() {
        if (codeClearShown) return;

        // The code field has no visibility toggle, so its input-handle slot shows the clear icon.
        codeInput.setInputHandleIconVisibility(View.VISIBLE);
        codeInput.setInputHandleIconSrc(R.drawable.icon_clear);
        codeInput.setInputHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });
        codeClearShown = true;
    }

    private void hideCodeClear() {
        codeInput.setInputHandleIconVisibility(View.GONE);
        codeClearShown = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops SMS callbacks into a destroyed activity.
        if (captchaObserver != null) {
            getContentResolver().unregisterContentObserver(captchaObserver);
        }
        // Drops queued countdown messages; the thread may keep running, but postCountdownMessage
        // then sees a null handler and posts nothing.
        resendHandler.removeCallbacksAndMessages(null);
        resendHandler = null;
    }

    // 倒计时的显示消息，0表示完成
    static class ResendHandler extends Handler {
        /**
         * A static class holding a weak reference, so queued messages don't keep a finished
         * activity in memory.
         */
        private final WeakReference<ForgetPwdCodeActivity> activityReference;

        public ResendHandler(ForgetPwdCodeActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity is collected, in which case the message is ignored.
            ForgetPwdCodeActivity active = activityReference.get();
            super.handleMessage(msg);
            if (active != null) {
                try {
                    // A positive value shows the disabled button with the seconds left; 0
                    // re-enables it with the resend text.
                    int time = msg.what;
                    if (time > 0) {
                        active.updateResendBtn(active.getString(R.string.butn_resend_disable, time), false);
                    } else {
                        active.updateResendBtn(active.getString(R.string.butn_resend_enable), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(active.getApplicationContext(), e);
                }
            }
        }
    }

    /**
     * Called from ResendHandler on the main thread with the label text and the enabled state.
     */
    public void updateResendBtn(String text, boolean isEnable) {
        resendButton.setText(text);
        setResendEnabled(isEnable);
    }

    /**
     * Enabled uses the text_auth_code color and the hollow gray background, disabled uses white;
     * both states reapply the same padding so the button keeps one size.
     */
    private void setResendEnabled(boolean isEnable) {
        if (isEnable) {
            resendButton.setTextColor(getResources().getColor(R.color.text_auth_code));
            Util.enableBtn(resendButton, R.drawable.sel_btn_gray_hollow);
            resendButton.setPadding(getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_l_r),
                    getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_t_b),
                    getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_l_r),
                    getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_t_b));
        } else {
            resendButton.setTextColor(getResources().getColor(R.color.white));
            Util.disableBtn(resendButton);
            resendButton.setPadding(getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_l_r),
                    getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_t_b),
                    getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_l_r),
                    getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_t_b));
        }
    }

    /**
     * Inner, non-static thread that reads and writes the activity's countdownSeconds.
     */
    class CountdownThread extends Thread {
        @Override
        public void run() {
            try {
                // Counter 0 posts 60, counter 1 posts 59, and so on until counter 60 posts 0. The
                // counter then reaches 61, the loop ends and 0 is posted once more, about 61
                // seconds after the start.
                while (countdownSeconds <= 60) {
                    postCountdownMessage(60 - countdownSeconds);
                    Thread.sleep(1000);
                    countdownSeconds++;
                }
                postCountdownMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                // An interrupted sleep or other failure ends the countdown and is reported to
                // analytics.
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    }

}
