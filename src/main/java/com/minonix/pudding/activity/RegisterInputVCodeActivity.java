package com.minonix.pudding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.LoginRsp;
import com.minonix.pudding.model.RegisterReq;
import com.minonix.pudding.model.ValidCode;
import com.minonix.pudding.model.ValidCodeRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.PasswordUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.CustomEditText;

/**
 * Second step of registering: the SMS code and a password for the phone of "EXTRA_PHONE" (area
 * code "EXTRA_AREA"). The server answers a registration like a login, so on success the account is
 * stored and the user goes on as after a login: to adding a robot, or home when the account already
 * has one.
 */
public class RegisterInputVCodeActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_PHONE = "EXTRA_PHONE";
    public static final String EXTRA_AREA = "EXTRA_AREA";

    private String phone;
    private String areaCode;
    private boolean passwordVisible;
    private int countdownSeconds;
    private Handler handler = new Handler();

    private CustomEditText codeInput;
    private CustomEditText passwordInput;
    private TextView resendButton;
    private TextView registerButton;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields must be filled before registering.
            if (!TextUtils.isEmpty(codeInput.getText()) && !TextUtils.isEmpty(passwordInput.getText())) {
                Util.enableBtn(registerButton, R.drawable.sel_btn_solid);
            } else {
                Util.disableBtn(registerButton);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Counts the resend button down once a second; at 0 it can be tapped again.
     */
    private Runnable countdown = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds > 0) {
                resendButton.setText(getString(R.string.butn_resend_disable, countdownSeconds));
                resendButton.setEnabled(false);
                countdownSeconds--;
                handler.postDelayed(this, 1000);
            } else {
                resendButton.setText(R.string.butn_resend_enable);
                resendButton.setEnabled(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra(EXTRA_PHONE);
        areaCode = getIntent().getStringExtra(EXTRA_AREA);
        if (TextUtils.isEmpty(phone)) {
            finish();
            return;
        }
        if (TextUtils.isEmpty(areaCode)) {
            areaCode = "+7";
        }
        setContentView(R.layout.act_register_input_vcode);
        initTitleBar();
        initViews();
        startCountdown();
    }

    private void initTitleBar() {
        ImageView backButton = (ImageView) findViewById(R.id.butn_left);
        backButton.setImageResource(R.drawable.sel_butn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_register);
    }

    private void initViews() {
        codeInput = (CustomEditText) findViewById(R.id.input_vcode);
        passwordInput = (CustomEditText) findViewById(R.id.pwd);
        resendButton = (TextView) findViewById(R.id.btn_resend_vcode);
        registerButton = (TextView) findViewById(R.id.btn_register);

        resendButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        codeInput.addInputTextChangedListener(textWatcher);
        passwordInput.addInputTextChangedListener(textWatcher);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.setInputHandleIconVisibility(View.VISIBLE);
        passwordInput.setInputHandleIconSrc(R.drawable.icon_eye_on);
        passwordInput.setInputHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });
        Util.disableBtn(registerButton);
    }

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_resend_vcode:
                resendValidCode();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    private void startCountdown() {
        handler.removeCallbacks(countdown);
        countdownSeconds = 60;
        countdown.run();
    }

    private void resendValidCode() {
        ValidCode validCode = new ValidCode();
        validCode.setPhone(phone);
        validCode.setUsage("register");
        validCode.setPcode(areaCode);
        validCode.setLang("ru");
        final ProgressView progressView = new ProgressView(this, getString(R.string.sending_verification, phone));
        progressView.show();
        ApiHelper.getInstance().sendValidCode(validCode, "RegisterInputVCodeActivity", new Response.Listener<ValidCodeRsp>() {
            @Override
            public void onResponse(ValidCodeRsp rsp) {
                progressView.hide();
                Toaster.show(R.string.send_verification_succeed);
                codeInput.setText("");
                startCountdown();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.hide();
                RegisterInputActivity.showSendCodeError(error);
            }
        });
    }

    private void register() {
        String code = codeInput.getText().trim();
        if (TextUtils.isEmpty(code) || code.length() != 4) {
            Toaster.show(R.string.login_check_vcode_empty);
            return;
        }
        String pwd = passwordInput.getText().trim();
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            Toaster.show(R.string.login_check_pwd_empty);
            return;
        }
        final RegisterReq req = new RegisterReq();
        req.setPhone(Util.getPhone(phone));
        // Hashed the way LoginActivity hashes it, so the same password logs in later.
        req.setPasswd(PasswordUtil.getJuanPassword(pwd));
        req.setValidcode(code);
        req.setPcode(areaCode);
        req.setLang("ru");
        final ProgressView progressView = new ProgressView(this, R.string.registering);
        progressView.show();
        ApiHelper.getInstance().register(req, "RegisterInputVCodeActivity", new Response.Listener<LoginRsp>() {
            @Override
            public void onResponse(LoginRsp rsp) {
                progressView.hide();
                if (rsp == null || rsp.getData() == null) {
                    Toaster.show(R.string.register_failed);
                    return;
                }
                onRegistered(rsp.getData(), req);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.hide();
                ApiException apiException = Util.getApiException(error);
                String msg = apiException == null ? null : ErrorCodeData.getErrorMsg(apiException.getErrorCode());
                if (TextUtils.isEmpty(msg)) {
                    Toaster.show(R.string.register_failed);
                } else {
                    Toaster.show(msg);
                }
            }
        });
    }

    /**
     * Same steps as LoginActivity after a login. The local finish broadcast closes the pre-login,
     * login and phone screens left behind.
     */
    private void onRegistered(LoginData loginData, RegisterReq req) {
        Toaster.show(R.string.register_succeed);
        loginData.setPhone(req.getPhone());
        loginData.setPasswd(req.getPasswd());
        Util.startPush(getApplicationContext());
        AccountUtil.setLoginData(loginData);
        if (loginData.getMasters() == null || loginData.getMasters().isEmpty()) {
            IntentUtil.showPreAddPuddingActivity(this);
        } else {
            AccountUtil.setCurrentMasterId(loginData.getMasters().get(0).getId());
            IntentUtil.showHomePageActivity(this);
        }
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent("com.minonix.pudding.action.receiver.finishActivity"));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countdown);
    }
}
