/*
 * Collects a phone number and area code for password recovery, asks the server to send a
 * verification code, and on success opens the code-entry screen with that phone and area code. A
 * text watcher keeps the send button and clear icon in step with whether the input is empty. The
 * area-code row launches AreaCodeActivity for a result that replaces the areaCode field.
 * requestValidCode checks the number's length against a rule chosen by areaCode, shows a progress
 * view during the request, and maps error codes to toasts. Exceptions thrown while building the
 * request are printed and reported to analytics instead of crashing.
 */
package com.minonix.pudding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.ValidCode;
import com.minonix.pudding.model.ValidCodeRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.CustomEditText;
import com.umeng.analytics.MobclickAgent;

public class ForgetPwdPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView sendCodeButton;
    private CustomEditText phoneInput;
    private ApiHelper apiHelper;
    private boolean clearIconShown;
    LinearLayout areaCodeLayout;
    /**
     * Area code sent with the request and used to pick the length rule; it starts as "+7" until a
     * choice comes back from AreaCodeActivity.
     */
    private String areaCode = "+7";
    TextView codeShowName;
    TextView codeName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forget_pwd_phone);
        initTitleBar();
        initViews();
        apiHelper = ApiHelper.getInstance();
    }

    private void initViews() {
        sendCodeButton = (TextView) findViewById(R.id.btn_send_code);
        phoneInput = (CustomEditText) findViewById(R.id.phone);

        sendCodeButton.setOnClickListener(this);
        // The button starts disabled; onPhoneTextChanged enables it once the input has text.
        Util.disableBtn(sendCodeButton);

        phoneInput.addInputTextChangedListener(textWatcher);
        codeShowName = (TextView) findViewById(R.id.code_show_name);
        codeName = (TextView) findViewById(R.id.code_name);
        areaCodeLayout = (LinearLayout) findViewById(R.id.area_code_layout);
        areaCodeLayout.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        ImageView backButton = (ImageView) findViewById(R.id.butn_left);
        backButton.setImageResource(R.drawable.sel_butn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_forget_pwd);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_send_code:
                requestValidCode();
                break;
            case R.id.area_code_layout:
                Intent intent = new Intent(this, AreaCodeActivity.class);
                // Request code 100 must match the check in onActivityResult, or the chosen area
                // code is ignored.
                startActivityForResult(intent, 100);
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Both the "code" and "show" extras must be present, but the value stored in areaCode
            // and shown on screen is the "show" extra; the "name" extra only fills the label.
            if (data.getStringExtra("code") != null && data.getStringExtra("show") != null) {
                String showCode = data.getStringExtra("show");
                String showName = data.getStringExtra("name");
                codeShowName.setText(showCode);
                codeName.setText(showName);
                areaCode = showCode;
            }
        }
    }
    private void requestValidCode() {
        try {
            final String phone = phoneInput.getText();
            // Checked here as well as by the disabled button, since the button state only follows
            // text changes.
            if (TextUtils.isEmpty(phone)) {
                Toaster.show(R.string.login_check_phone_empty);
                return;
            }
            // Length rules apply to the result of Util.getPhone: "+86" needs exactly 11
            // characters, "+7" exactly 10, and any other code 1 to 20. For example, with "+7" a
            // 9-character number shows the length toast and sends nothing.
            if (areaCode.equals("+86")	) {
                if (11 != Util.getPhone(phone).length()) {
                    Toaster.show(R.string.login_check_phone_length);
                    return;
                }
            }else if (areaCode.equals("+7")) {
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
            validCode.setUsage("password");
             validCode.setPcode(areaCode);
            validCode.setLang("ru");
            // The progress view is hidden in both the success and the error listener.
            final ProgressView progressView = new ProgressView(this, getString(R.string.sending_verification, phone));
            progressView.show();
            apiHelper.sendValidCode(validCode, "ForgetPwdPhoneActivity", new Response.Listener<ValidCodeRsp>() {
                @Override
                public void onResponse(ValidCodeRsp validCodeRsp) {
                    onSendCodeSucceed(validCodeRsp);
                }

                public void onSendCodeSucceed(ValidCodeRsp validCodeRsp) {
                    progressView.hide();
                    Toaster.show(R.string.send_verification_succeed);

                    // Passes the same phone and areaCode that were sent, so the next screen works
                    // with the number the code went to.
                    IntentUtil.showForgetPwdCodeActivity(ForgetPwdPhoneActivity.this, phone, areaCode);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressView.hide();
                    // Error code -31 gets its own message; other codes are looked up in
                    // ErrorCodeData, falling back to the generic failure toast when no text is
                    // found or when the error carries no ApiException.
                    ApiException exception = Util.getApiException(volleyError);
                    if (exception != null) {
                        if(-31 == exception.getErrorCode()){
                            Toaster.show(R.string.get_vc_code_offen);
                        }else{
                            String msg = ErrorCodeData.getErrorMsg(exception.getErrorCode());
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
            });
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }
    }

    private void showClearButton() {
        // The flag stops the icon and click listener from being set again on every keystroke while
        // the text stays non-empty.
        if (clearIconShown) {
            return;
        }
        phoneInput.setInputHandleIconVisibility(View.VISIBLE);
        phoneInput.setInputHandleIconSrc(R.drawable.icon_clear);
        phoneInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
            }
        });
        clearIconShown = true;
    }

    private void hideClearButton() {
        phoneInput.setInputHandleIconVisibility(View.GONE);
        clearIconShown = false;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only onTextChanged is used; the other two callbacks do nothing.
            onPhoneTextChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Runs on each text change: non-empty input shows the clear icon and enables the send button
     * with the solid background, while empty input hides the icon and disables the button.
     */
    private void onPhoneTextChanged() {
        String phone = phoneInput.getText();
        if (!TextUtils.isEmpty(phone)) {
            showClearButton();
        } else {
            hideClearButton();
        }

        if (!TextUtils.isEmpty(phone)) {
            Util.enableBtn(sendCodeButton, R.drawable.sel_btn_solid);
        } else {
            Util.disableBtn(sendCodeButton);
        }
    }
}
