package com.minonix.pudding.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.CustomEditText;

/**
 * First step of registering: an area code and a phone number (optionally prefilled from the
 * "EXTRA_PHONE" extra), for which the server sends a verification code by SMS. On success the
 * code-entry screen opens with the same phone and area code.
 */
public class RegisterInputActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_PHONE = "EXTRA_PHONE";

    private TextView sendCodeButton;
    private CustomEditText phoneInput;
    private TextView codeShowName;
    private TextView codeName;
    private String areaCode = "+7";

    /**
     * Closes this screen once the account is registered (RegisterInputVCodeActivity sends it).
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register_input);
        initTitleBar();
        initViews();
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter("com.minonix.pudding.action.receiver.finishActivity"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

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
        title.setText(R.string.title_register);
    }

    private void initViews() {
        sendCodeButton = (TextView) findViewById(R.id.btn_send_code);
        phoneInput = (CustomEditText) findViewById(R.id.phone);
        codeShowName = (TextView) findViewById(R.id.code_show_name);
        codeName = (TextView) findViewById(R.id.code_name);
        LinearLayout areaCodeLayout = (LinearLayout) findViewById(R.id.area_code_layout);

        sendCodeButton.setOnClickListener(this);
        areaCodeLayout.setOnClickListener(this);
        Util.disableBtn(sendCodeButton);
        phoneInput.addInputTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only while a phone is typed.
                if (!TextUtils.isEmpty(phoneInput.getText())) {
                    Util.enableBtn(sendCodeButton, R.drawable.sel_btn_solid);
                } else {
                    Util.disableBtn(sendCodeButton);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        String phone = getIntent().getStringExtra(EXTRA_PHONE);
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send_code:
                requestValidCode();
                break;
            case R.id.area_code_layout:
                startActivityForResult(new Intent(this, AreaCodeActivity.class), 100);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK
                && data.getStringExtra("code") != null && data.getStringExtra("show") != null) {
            areaCode = data.getStringExtra("show");
            codeShowName.setText(areaCode);
            codeName.setText(data.getStringExtra("name"));
        }
    }

    /**
     * Same length rules as the other phone screens: "+86" needs 11 digits, "+7" 10, others 1 to 20.
     */
    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toaster.show(R.string.login_check_phone_empty);
            return false;
        }
        int length = Util.getPhone(phone).length();
        boolean valid;
        if (areaCode.equals("+86")) {
            valid = length == 11;
        } else if (areaCode.equals("+7")) {
            valid = length == 10;
        } else {
            valid = length >= 1 && length <= 20;
        }
        if (!valid) {
            Toaster.show(R.string.login_check_phone_length);
        }
        return valid;
    }

    private void requestValidCode() {
        final String phone = phoneInput.getText();
        if (!checkPhone(phone)) {
            return;
        }
        ValidCode validCode = new ValidCode();
        validCode.setPhone(phone);
        validCode.setUsage("register");
        validCode.setPcode(areaCode);
        validCode.setLang("ru");
        final ProgressView progressView = new ProgressView(this, getString(R.string.sending_verification, phone));
        progressView.show();
        ApiHelper.getInstance().sendValidCode(validCode, "RegisterInputActivity", new Response.Listener<ValidCodeRsp>() {
            @Override
            public void onResponse(ValidCodeRsp validCodeRsp) {
                progressView.hide();
                Toaster.show(R.string.send_verification_succeed);
                Intent intent = new Intent(RegisterInputActivity.this, RegisterInputVCodeActivity.class);
                intent.putExtra(RegisterInputVCodeActivity.EXTRA_PHONE, phone);
                intent.putExtra(RegisterInputVCodeActivity.EXTRA_AREA, areaCode);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressView.hide();
                showSendCodeError(volleyError);
            }
        });
    }

    /**
     * -31 means codes were asked too often; other codes use ErrorCodeData's text when it has one.
     */
    static void showSendCodeError(VolleyError volleyError) {
        ApiException exception = Util.getApiException(volleyError);
        if (exception == null) {
            Toaster.show(R.string.send_verification_failed);
        } else if (-31 == exception.getErrorCode()) {
            Toaster.show(R.string.get_vc_code_offen);
        } else {
            String msg = ErrorCodeData.getErrorMsg(exception.getErrorCode());
            if (TextUtils.isEmpty(msg)) {
                Toaster.show(R.string.send_verification_failed);
            } else {
                Toaster.show(msg);
            }
        }
    }
}
