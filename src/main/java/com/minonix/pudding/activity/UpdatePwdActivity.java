package com.minonix.pudding.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.UpdatePwdReq;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.PasswordUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.CustomEditText;

/**
 * 修改密码: the old password proves the account, the new one is typed twice.
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UpdatePwdActivity.class.getSimpleName();

    private CustomEditText oldPwdInput, newPwdInput, confirmPwdInput;

    private ApiHelper apiHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update_pwd);
        initViews();
        initTitleBar();
        apiHelper = ApiHelper.getInstance();
    }

    private void initViews() {
        oldPwdInput = (CustomEditText) findViewById(R.id.old_pwd);
        newPwdInput = (CustomEditText) findViewById(R.id.new_pwd);
        confirmPwdInput = (CustomEditText) findViewById(R.id.confirm_pwd);
        initPwdInput(oldPwdInput, R.string.hint_old_pwd);
        initPwdInput(newPwdInput, R.string.hint_new_pwd);
        initPwdInput(confirmPwdInput, R.string.hint_confirm_pwd);

        findViewById(R.id.butn_update_pwd).setOnClickListener(this);
    }

    private void initPwdInput(CustomEditText input, int hintId) {
        input.setHint(hintId);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
        title.setText(R.string.title_update_pwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butn_update_pwd:
                updatePwd();
                break;
        }
    }

    private void updatePwd() {
        String oldPwd = oldPwdInput.getText().trim();
        String newPwd = newPwdInput.getText().trim();
        String confirmPwd = confirmPwdInput.getText().trim();

        // Both passwords follow the login rule: not empty and at least 6 characters.
        if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6
                || TextUtils.isEmpty(newPwd) || newPwd.length() < 6) {
            Toaster.show(R.string.login_check_pwd_empty);
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            Toaster.show(R.string.update_pwd_not_match);
            return;
        }

        // The stored password is the PasswordUtil-transformed value, as LoginActivity keeps it.
        final String newPasswd = PasswordUtil.getJuanPassword(newPwd);
        UpdatePwdReq req = new UpdatePwdReq();
        req.setOldpasswd(PasswordUtil.getJuanPassword(oldPwd));
        req.setNewpasswd(newPasswd);

        final ProgressView progressView = new ProgressView(this, R.string.updating_pwd);
        progressView.show();

        apiHelper.updatePwd(req, TAG, new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData response) {
                progressView.hide();
                LoginData loginData = AccountUtil.getLoginData();
                if (loginData != null) {
                    loginData.setPasswd(newPasswd);
                    AccountUtil.setLoginData(loginData);
                }
                Toaster.show(R.string.update_pwd_succeed);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.hide();
                ApiException apiException = Util.getApiException(error);
                if (apiException != null) {
                    String msg = ErrorCodeData.getErrorMsg(apiException.getErrorCode());
                    if (TextUtils.isEmpty(msg)) {
                        Toaster.show(apiException.getErrorDesc());
                    } else {
                        Toaster.show(msg);
                    }
                } else {
                    Toaster.show(R.string.update_pwd_failed);
                }
            }
        });
    }
}
