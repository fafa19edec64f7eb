/*
 * Lets a signed-in user move their account to a new phone number: they pick an area code, request
 * a verification code for the new number, then submit it together with their password. Text
 * watchers keep the clear icons and the enabled state of the two buttons in step with the three
 * inputs. A successful code request starts a background countdown thread that posts the seconds
 * left to a main-thread handler, which relabels and locks the resend button until the count
 * reaches zero. The areaCode field is shared by both requests: it picks the phone-length rule and
 * is sent as the pcode.
 */
package com.minonix.pudding.activity;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.UpdatePhone;
import com.minonix.pudding.model.ValidCode;
import com.minonix.pudding.model.ValidCodeRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.PasswordUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.CustomEditText;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UpdatePhoneActivity.class.getSimpleName();

    /**
     * Password, new phone and verification code inputs; their getText() is used both as an
     * Editable-like value and as a String in this class.
     */
    private CustomEditText pwdInput, phoneInput, vcodeInput;
    private TextView resendButton;
    private View loginButton;

    /**
     * Receives countdown ticks from CountdownThread on the main thread.
     */
    private ResendHandler handler;
    /**
     * Kept so a new code request or onDestroy can interrupt the running countdown.
     */
    private CountdownThread countdownThread;
    private boolean passwordVisible;
    /**
     * The three ...ClearShown flags let the show methods skip re-registering the clear icon on
     * every keystroke; the hide methods reset them.
     */
    private boolean phoneClearShown;
    private boolean pwdClearShown;
    private boolean vcodeClearShown;

    private ApiHelper apiHelper;
    /**
     * Holds the normalized number from the latest code request.
     */
    private String phoneNumber;

    /**
     * Elapsed seconds of the current countdown, written by both startCountdown and the countdown
     * thread; the thread runs it from 0 up to 61.
     */
    private int countdownSeconds = 0;

    /**
     * Replaced by the "show" extra returned from AreaCodeActivity; "+86" selects the exact
     * 11-digit rule, any other value the 2-to-19 rule.
     */
    private String areaCode = "+7";

    LinearLayout areaCodeLayout;
    TextView codeShowText;
    TextView codeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are bound before the handler is created, but no countdown can start until the user
        // taps resend, so the handler exists before any tick is posted.
        super.onCreate(savedInstanceState);

        initViews();

        apiHelper = ApiHelper.getInstance();

        handler = new ResendHandler(this);
    }


    private void initViews() {
        setContentView(R.layout.act_update_phone);
        bindViews();
        initTitleBar();
    }

    /**
     * Binds the views and wires listeners; both buttons start disabled, and only the text watchers
     * enable them later.
     */
    private void bindViews() {
        codeShowText = (TextView) findViewById(R.id.code_show_name);
        codeText = (TextView) findViewById(R.id.code_name);
        areaCodeLayout = (LinearLayout) findViewById(R.id.area_code_layout);
        areaCodeLayout.setOnClickListener(this);
        pwdInput = (CustomEditText) findViewById(R.id.pwd);
        phoneInput = (CustomEditText) findViewById(R.id.phone);

        vcodeInput = (CustomEditText) findViewById(R.id.input_vcode);
        resendButton = (TextView) findViewById(R.id.btn_resend_vcode);
        loginButton = findViewById(R.id.butn_login);

        resendButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // The password field's main handle icon is the show/hide toggle, so its clear icon uses
        // the separate "first" handle slot.
        pwdInput.setInputHandleIconVisibility(View.VISIBLE);
        pwdInput.setInputHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        // The phone field has its own watcher because, beyond button state, it also controls the
        // phone clear icon and the resend button.
        phoneInput.addInputTextChangedListener(phoneWatcher);
        pwdInput.addInputTextChangedListener(inputWatcher);
        vcodeInput.addInputTextChangedListener(inputWatcher);

        Util.disableBtn(loginButton);
        setResendEnabled(false);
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

        final TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(R.string.title_update_phone);
    }

    /**
     * passwordVisible records the state before the toggle, so it is flipped only after the new
     * transformation and icon are applied; e.g. from false the text becomes plain and the icon
     * switches to eye-off.
     */
    private void togglePasswordVisibility() {
        if (!passwordVisible) {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdInput.setInputHandleIconSrc(R.drawable.icon_eye_off);
        } else {
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdInput.setInputHandleIconSrc(R.drawable.icon_eye_on);
        }

        passwordVisible = !passwordVisible;
        // Moves the cursor back to the end after the transformation change.
        pwdInput.setSelectionToEnd();
    }

    @Override
    public void onClick(View v) {
        // Any exception thrown while handling a click is printed and reported through
        // MobclickAgent instead of crashing the activity.
        try {
            int id = v.getId();
            if (id == R.id.area_code_layout) {
                // Request code 100 is what onActivityResult matches to accept the picked area
                // code.
                startActivityForResult(new Intent(UpdatePhoneActivity.this, AreaCodeActivity.class), 100);

            } else if (id == R.id.btn_resend_vcode) {
                requestValidCode();

            } else if (id == R.id.butn_login) {
                submitUpdate();

            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from other requests, or a cancelled picker, leave the area code unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {

            // Both the "code" and "show" extras must be non-null; the "show" value becomes
            // areaCode, e.g. "+86", which switches validation to the 11-digit rule.
            if (data.getStringExtra("code") != null && data.getStringExtra("show") != null) {
                final String code_show = data.getStringExtra("show");
                final String code = data.getStringExtra("name");
                codeShowText.setText(code_show);
                codeText.setText(code);
                areaCode = code_show;
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast: password at least 6
     * chars, phone non-empty, phone length for the area code, new number differs from the current
     * one, code exactly 4 chars after trimming.
     */
    private void submitUpdate() {
        EventAgent.onEvent("71");
        String vcode = vcodeInput.getText().toString();
        final String phone = phoneInput.getText().toString();
        String pwd = pwdInput.getText().toString();

        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            Toaster.show(R.string.login_check_pwd_empty);

            return;
        }

        if (TextUtils.isEmpty(phone)) {
            Toaster.show(R.string.login_check_phone_empty);

            return;
        }
        // Lengths are measured on Util.getPhone(phone), not the raw text; e.g. with "+7" a
        // normalized "9161234567" has length 10, which passes since 1 < 10 < 20.
        if (areaCode.equals("+86")) {
            if (11 != Util.getPhone(phone).length()) {
                Toaster.show(R.string.login_check_phone_length);
                return;
            }
        } else {
            if (Util.getPhone(phone).length() < 20 && Util.getPhone(phone).length() > 1) {
            } else {
                Toaster.show(R.string.login_check_phone_length);
                return;
            }
        }

        // Compares the normalized new number with the phone stored in the current login data, so
        // re-entering the same number is rejected locally.
        String oldPhone = AccountUtil.getLoginData().getPhone();
        if (Util.getPhone(phone).equals(oldPhone)) {
            Toaster.show(R.string.update_phone_is_last);

            return;
        }

        if (TextUtils.isEmpty(vcode) || vcode.trim().length() != 4) {
            Toaster.show(R.string.empty_vcode);

            return;
        }

        // The request carries the trimmed code, the password as transformed by
        // PasswordUtil.getJuanPassword, the current areaCode and a fixed "ru" language.
        UpdatePhone updatePhone = new UpdatePhone();

        updatePhone.setUserId(AccountUtil.getUserId());
        updatePhone.setNewPhone(Util.getPhone(phone));
        updatePhone.setValidCode(vcode.trim());
        updatePhone.setPassword(PasswordUtil.getJuanPassword(pwd));
        updatePhone.setPcode(areaCode);
        updatePhone.setLang("ru");

        // The progress view stays up until one of the two callbacks hides it.
        final ProgressView progressView = new ProgressView(this,
                R.string.updating_phone);
        progressView.show();

        apiHelper.updatePhone(updatePhone, TAG, new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData response) {
                onUpdateSucceeded(response);
            }

            // Broadcasts the UserPhoneUpdated action locally with the raw text from the phone
            // field, not the normalized number, then shows a toast and closes the screen.
            public void onUpdateSucceeded(JuanRspData response) {
                EventAgent.onEvent("72");
                progressView.hide();
                Intent localIntent = new Intent();
                localIntent.setAction("com.minonix.pudding.action.UserPhoneUpdated");
                localIntent.putExtra("EXTRA_PHONE", phone);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
                Toaster.show(getString(R.string.update_phone_succeed, new Object[]{phone}));
                finish();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.hide();

                // Error code -12 gets its own message; other API errors use the ErrorCodeData text
                // if any, else the server's description; errors with no ApiException get a generic
                // failure toast.
                ApiException apiException = Util.getApiException(error);
                if (apiException != null) {
                    String msg = ErrorCodeData.getErrorMsg(apiException.getErrorCode());
                    if (-12 == apiException.getErrorCode()) {
                        Toaster.show(R.string.update_phone_params_error);
                    } else if (!TextUtils.isEmpty(msg)) {
                        Toaster.show(msg);

                    } else {
                        Toaster.show(apiException.getErrorDesc());

                    }

                } else {
                    Toaster.show(R.string.update_phone_failed);

                }
            }
        });
    }

    /**
     * Requests a code for the new number with the same emptiness and length checks as
     * submitUpdate, but without needing the password or code fields.
     */
    private void requestValidCode() {
        String phone = phoneInput.getText();

        if (TextUtils.isEmpty(phone)) {
            Toaster.show(R.string.login_check_phone_empty);

            return;
        }

        if (areaCode.equals("+86")) {
            if (11 != Util.getPhone(phone).length()) {
                Toaster.show(R.string.login_check_phone_length);
                return;
            }
        } else {
            if (Util.getPhone(phone).length() < 20 && Util.getPhone(phone).length() > 1) {
            } else {
                Toaster.show(R.string.login_check_phone_length);
                return;
            }
        }

        ValidCode validCode = new ValidCode();
        phoneNumber = Util.getPhone(phone);
        validCode.setPhone(phoneNumber);
        // The "modify-phone" usage marks the code as one for changing the number.
        validCode.setUsage("modify-phone");
        validCode.setPcode(areaCode);
        validCode.setLang("ru");
        final ProgressView progressView = new ProgressView(this,
                getString(R.string.sending_verification, new Object[]{phone}));
        progressView.show();

        apiHelper.sendValidCode(validCode, TAG,
                new Response.Listener<ValidCodeRsp>() {
                    @Override
                    public void onResponse(ValidCodeRsp response) {
                        onCodeSent(response);
                    }

                    public void onCodeSent(ValidCodeRsp response) {
                        progressView.hide();
                        Toaster.show(R.string.send_verification_succeed);
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the resend button as it was.
                        startCountdown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressView.hide();
                        ApiException apiException = Util.getApiException(error);
                        String msg;
                        if (apiException != null) {
                            // Error -31 gets the dedicated "requested too often" message; other
                            // API codes fall back to the ErrorCodeData text, then to the generic
                            // failure message.
                            if (-31 == apiException.getErrorCode()) {
                                Toaster.show(R.string.get_vc_code_offen);
                            } else {
                                msg = ErrorCodeData.getErrorMsg(apiException.getErrorCode());
                                if (!TextUtils.isEmpty(msg)) {
                                    Toaster.show(msg);
                                } else {
                                    Toaster.show(R.string.send_verification_failed);
                                }
                            }
                        } else {
                            Toaster.show(R.string.send_verification_failed);
                        }
                    }
                });
    }

    /**
     * Clears the code field so a code from an earlier request is not submitted by mistake.
     */
    private void startCountdown() {
        vcodeInput.setText("");

        // Interrupting the old thread ends it through its catch block without posting a final 0,
        // so only the new countdown drives the button.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        // The counter is reset before the new thread starts, because the thread reads it as its
        // loop state.
        countdownSeconds = 0;
        countdownThread = new CountdownThread();
        countdownThread.start();
    }

    // Posts the seconds left once per second, then 0 to re-enable the resend button.
    class CountdownThread extends Thread {
        @Override
        public void run() {
            try {
                // Posts 60, 59, ... down to 0 while the counter goes 0 to 60, sleeping a second
                // between ticks, then posts 0 once more after the counter reaches 61.
                while (countdownSeconds <= 60) {
                    postCountdown(60 - countdownSeconds);
                    Thread.sleep(1000);
                    countdownSeconds++;
                }
                postCountdown(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows or hides the password and code clear icons, and enables the submit button only when
     * all three fields are non-empty; the phone icon is handled in phoneWatcher.
     */
    private void updateButtonStates() {
        String phone = phoneInput.getText();
        String pwd = pwdInput.getText();
        String vcode = vcodeInput.getText();

        if (!TextUtils.isEmpty(pwd)) {
            showPwdClearIcon();
        } else {
            hidePwdClearIcon();
        }

        if (!TextUtils.isEmpty(vcode)) {
            showVcodeClearIcon();
        } else {
            hideVcodeClearIcon();
        }

        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(vcode)) {
            Util.enableBtn(loginButton, R.drawable.sel_btn_solid);
        } else {
            Util.disableBtn(loginButton);
        }
    }

    /**
     * Any non-empty phone text shows the clear icon and enables resend; emptying the field hides
     * the icon and disables resend.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            updateButtonStates();

            if (!TextUtils.isEmpty(phoneInput.getText())) {
                showPhoneClearIcon();
                setResendEnabled(true);
            } else {
                hidePhoneClearIcon();
                setResendEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Shared by the password and code fields, which only affect clear icons and the submit button.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            updateButtonStates();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Sets the phone field's handle icon to a clear button that empties the field, which in turn
     * fires phoneWatcher.
     */
    private void showPhoneClearIcon() {
        if (phoneClearShown) {
            return;
        }

        phoneInput.setInputHandleIconVisibility(View.VISIBLE);
        phoneInput.setInputHandleIconSrc(R.drawable.icon_clear);
        phoneInput.setInputHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });

        phoneClearShown = true;
    }

    /**
     * Always applies and resets the flag, so the next non-empty text re-installs the clear icon.
     */
    private void hidePhoneClearIcon() {
        phoneInput.setInputHandleIconVisibility(View.GONE);
        phoneClearShown = false;
    }

    /**
     * Uses the first handle slot so the show/hide toggle on the main slot stays in place.
     */
    private void showPwdClearIcon() {
        if (pwdClearShown) {
            return;
        }

        pwdInput.setFirstHandleIconVisibility(View.VISIBLE);
        pwdInput.setFirstHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdInput.setText("");
            }
        });

        pwdClearShown = true;
    }

    private void hidePwdClearIcon() {
        pwdInput.setFirstHandleIconVisibility(View.GONE);
        pwdClearShown = false;
    }

    /**
     * Same pattern as the phone field: one registration per shown period, guarded by
     * vcodeClearShown.
     */
    private void showVcodeClearIcon() {
        if (vcodeClearShown) {
            return;
        }

        vcodeInput.setInputHandleIconVisibility(View.VISIBLE);
        vcodeInput.setInputHandleIconSrc(R.drawable.icon_clear);
        vcodeInput.setInputHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vcodeInput.setText("");
            }
        });

        vcodeClearShown = true;
    }

    private void hideVcodeClearIcon() {
        vcodeInput.setInputHandleIconVisibility(View.GONE);
        vcodeClearShown = false;
    }

    /**
     * Holds the activity through a WeakReference so queued countdown messages don't keep it alive;
     * msg.what is the number of seconds left.
     */
    static class ResendHandler extends Handler {
        private final WeakReference<UpdatePhoneActivity> activityRef;

        public ResendHandler(UpdatePhoneActivity context) {
            activityRef = new WeakReference<UpdatePhoneActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            final UpdatePhoneActivity activity = activityRef.get();
            super.handleMessage(msg);
            try {
                int countdownSeconds = msg.what;
                // A positive count shows the disabled label with the seconds left; zero restores
                // the enabled label and unlocks the button.
                if (countdownSeconds > 0) {
                    String butnText = activity.getString(R.string.butn_resend_disable, new Object[]{Integer.valueOf(countdownSeconds)});
                    activity.updateResendBtn(butnText, false);
                } else {
                    activity.updateResendBtn(activity.getString(R.string.butn_resend_enable), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures while updating the button are printed and reported rather than thrown
                // out of the message loop.
                MobclickAgent.reportError(activity.getApplicationContext(), e);
            }
        }
    }

    /**
     * Called from the countdown thread; the handler was created on the main thread in onCreate, so
     * the UI updates happen there.
     */
    private void postCountdown(int countdownSeconds) {
        handler.sendEmptyMessage(countdownSeconds);
    }

    /**
     * Sets the label first and then the enabled look, so a tick and its lock state are applied
     * together.
     */
    public void updateResendBtn(String text, boolean enabled) {
        resendButton.setText(text);

        setResendEnabled(enabled);
    }

    /**
     * Both branches use white text and the same padding and differ only in the enable or disable
     * call on the button.
     */
    private void setResendEnabled(boolean enabled) {
        if (enabled) {
            resendButton.setTextColor(getResources().getColor(R.color.white));
            Util.enableBtn(resendButton, R.drawable.sel_btn_solid);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown and drops queued ticks so nothing touches the button after the
        // activity is destroyed.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
    }
}
