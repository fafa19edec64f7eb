/*
 * Signs a user in by phone number, country calling code and password, then sends them to the next
 * screen. Text watchers keep the login button and the clear icons in step with the two input
 * fields. A login click runs client-side checks, builds a LoginReq and sends it through ApiHelper.
 * On success the account data is stored and the user goes to the home page or the pre-add screen;
 * error codes become toasts or an offer to register. The phoneRegistered flag is shared by the
 * error listener, the phone watcher, the register link and the next login attempt, and a local
 * finish receiver stays registered from creation until destruction.
 */
package com.minonix.pudding.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.Base;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.LoginReq;
import com.minonix.pudding.model.LoginRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.NetworkUtil;
import com.minonix.pudding.util.PasswordUtil;
import com.minonix.pudding.util.StringUtils;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.CustomEditText;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Becomes false only when the server answers -110, and goes back to true on any edit of the
     * phone field, so a repeated attempt with the same number skips the request and shows the
     * register dialog.
     */
    private boolean phoneRegistered = true;
    /**
     * When true, leaving this screen also opens the pre-login screen before finishing.
     */
    private boolean startedForLogout;
    private CustomEditText phoneEdit;
    private CustomEditText pwdEdit;
    private TextView loginButton;
    private ApiHelper apiHelper;

    private boolean pwdClearShown;
    private boolean phoneClearShown;
    /**
     * Starts true, but onCreate toggles once, which masks the text and flips this to false. After
     * that it is true while the password is shown in plain text.
     */
    private boolean passwordHidden = true;

    private RadioButton nethubRadio0;
    private RadioButton nethubRadio1;
    private RadioButton nethubRadio2;


    private FinishReceiver finishReceiver;
    private LocalBroadcastManager broadcastManager;
    // 国家区号
    LinearLayout areaCodeLayout;
    // 所选地区名称
    TextView codeView;
    // 所选区号
    TextView codeShowView;
    /**
     * Sent as pcode. It is replaced by the "show" extra returned from AreaCodeActivity, and it
     * picks the phone length rule in attemptLogin.
     */
    private String areaCode = "+7";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // Sent as a normal app-wide broadcast, not through the LocalBroadcastManager used for the
        // finish receiver.
        sendBroadcast(new Intent("com.minonix.pudding.action.showLogin"));
        apiHelper = ApiHelper.getInstance();
        startedForLogout = getIntent().getBooleanExtra("EXTRA_START_LOGIN_FOR_LOGOUT",
                false);
        initView();
        initTitleBar();
        // With passwordHidden starting true, this first call applies the password mask and the
        // eye-on icon, then sets the flag to false.
        togglePasswordVisibility();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Called after broadcastManager is set, because registerFinishReceiver registers nothing
        // while the manager is null.
        registerFinishReceiver();
    }

    private void initTitleBar()
    {
        // The left title-bar button goes through exitPage, the same path as the system back key.
        ImageView backPwdImg = (ImageView)findViewById(R.id.butn_left);
        backPwdImg.setImageResource(R.drawable.sel_butn_back);
        backPwdImg.setVisibility(View.VISIBLE);
        backPwdImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exitPage();
            }
        });
        TextView backText = (TextView)findViewById(R.id.title);
        backText.setText(R.string.title_login);
    }

    public void initView()
    {
        phoneEdit = (CustomEditText)findViewById(R.id.phone);
        pwdEdit = (CustomEditText)findViewById(R.id.pwd);
        // 国家区号选择
        codeShowView = (TextView) findViewById(R.id.code_show_name);
        codeView = (TextView) findViewById(R.id.code_name);
        areaCodeLayout = (LinearLayout) findViewById(R.id.area_code_layout);
        areaCodeLayout.setOnClickListener(this);

        loginButton = (TextView)findViewById(R.id.butn_login);

        findViewById(R.id.to_regist).setOnClickListener(this);

        // The main handle icon of the password field is the visibility toggle. The clear action
        // uses the separate first handle icon, so both can show at once.
        pwdEdit.setInputHandleIconVisibility(View.VISIBLE);
        pwdEdit.setInputHandleIconClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                togglePasswordVisibility();
            }
        });

        loginButton.setOnClickListener(this);
        findViewById(R.id.butn_forget_pwd).setOnClickListener(this);
        phoneEdit.addInputTextChangedListener(phoneWatcher);
        pwdEdit.addInputTextChangedListener(pwdWatcher);
        // Starts disabled because both fields are empty, and only refreshLoginButton enables it
        // again.
        Util.disableBtn(loginButton);
    }

    private void attemptLogin()
    {
        final String phone = phoneEdit.getText();
        String password = pwdEdit.getText();
        if (TextUtils.isEmpty(phone))
        {
            Toaster.show(R.string.login_check_phone_empty);
            return;
        }
        // For "+86" the result of Util.getPhone must be exactly 11 characters long. For any other
        // code it only has to be non-empty. For example, a 10-character number passes under "+7"
        // but fails under "+86".
        if(areaCode.equals("+86"))
        {
            if(11 != Util.getPhone(phone).length()){
                Toaster.show(R.string.login_check_phone_length);
                return;
            }
        }else {
            if(0 == Util.getPhone(phone).length()){
                Toaster.show(R.string.login_check_phone_length);
                return;
            }
        }

        // A single toast covers both an empty password and one shorter than 6 characters; "12345"
        // is rejected, "123456" passes.
        if (TextUtils.isEmpty(password) || 6 > password.length())
        {
            Toaster.show(R.string.login_check_pwd_empty);
            return;
        }
        if (!phoneRegistered)
        {
            showForwardToRegisterDialog(phone);
            return;
        }
        final LoginReq loginReq = new LoginReq();
        loginReq.setPhone(phone);
        // The password is sent, and later stored, only in the form returned by
        // PasswordUtil.getJuanPassword, never as typed.
        loginReq.setPasswd(PasswordUtil.getJuanPassword(password));
        loginReq.setTm(String.valueOf(System.currentTimeMillis()));
        loginReq.setWifimac(StringUtils.fillMac(NetworkUtil.getMac(this)));
        loginReq.setPcode(areaCode);
        loginReq.setLang("ru");

        // The push id is the channel id of the bind data held in Base, or an empty string when
        // none is present.
        if (null != Base.BaiduBindData)
        {
            loginReq.setPushid(Base.BaiduBindData.getChannelId());
        }
        else
        {
            loginReq.setPushid("");
        }
        phoneRegistered = true;
        final ProgressView progressView = new ProgressView(this,
                R.string.logining);
        progressView.show();
        apiHelper.login(loginReq, "LoginActivity",
                new Response.Listener<LoginRsp>()
                {
                    @Override
                    public void onResponse(LoginRsp rsp)
                    {
                        try
                        {
                            // Hidden before any check so the progress view goes away on every
                            // outcome, including a null response or an exception below.
                            progressView.hide();
                            // A null response or null data ends the attempt silently: no toast,
                            // and the user stays on this screen.
                            if (null == rsp || null == rsp.getData())
                            {
                                return;
                            }
                            LoginData loginData = rsp.getData();
                            // The phone and the transformed password are copied into the login
                            // data before it is stored, so the stored record holds the credentials
                            // that were sent.
                            loginData.setPhone(loginReq.getPhone());
                            loginData.setPasswd(loginReq.getPasswd());
                            Util.startPush(getApplicationContext());
                            AccountUtil.setLoginData(loginData);
                            // An account with no masters goes to the pre-add screen, and this
                            // activity finishes 500 ms later. Otherwise the first master becomes
                            // current and the home page opens, and this branch does not finish the
                            // activity itself.
                            if (null == loginData.getMasters()
                                    || loginData.getMasters().isEmpty())
                            {
                                IntentUtil.showPreAddPuddingActivity(
                                        LoginActivity.this);

                                (new Handler()).postDelayed(new Runnable()
                                {
                                    public void run()
                                    {
                                        LoginActivity.this.finish();
                                    }
                                }, 500);
                            }
                            else
                            {
                                AccountUtil.setCurrentMasterId(
                                        loginData.getMasters().get(0)
                                                 .getId());
                                IntentUtil.showHomePageActivity(
                                        LoginActivity.this);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        progressView.hide();
                        ApiException apiException = Util
                                .getApiException(error);
                        if (null != apiException)
                        {
                            // -111 means a wrong password, and -110 means the number is not
                            // registered. Any other code is looked up in ErrorCodeData, with a
                            // generic failure message when no text is found.
                            if (-111 == apiException
                                    .getErrorCode())
                            {
                                Toaster.show(R.string.register_pwd_error);
                            }
                            else if (-110 == apiException
                                    .getErrorCode())
                            {
                                // Stored so that the next login click and the register link both
                                // reuse this result until the phone text changes.
                                phoneRegistered = false;
                                Toaster.show(R.string.register_phone_not_regist);
                                showForwardToRegisterDialog(phone);
                            }
                            else
                            {
                                String errorMsg = ErrorCodeData
                                        .getErrorMsg(apiException.getErrorCode());
                                if (!TextUtils.isEmpty(errorMsg))
                                {
                                    Toaster.show(errorMsg);
                                }
                                else
                                {
                                    Toaster.show(R.string.login_failed);
                                }
                            }
                        }
                        else
                        {
                            Toaster.show(R.string.login_failed);
                        }
                    }
                });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // unregisterFinishReceiver does nothing when nothing is registered, so calling it here is
        // harmless even if the receiver is already gone.
        unregisterFinishReceiver();
    }

    private void registerFinishReceiver()
    {
        // Removes any earlier receiver first, so repeated calls never leave two receivers
        // registered.
        unregisterFinishReceiver();
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minonix.pudding.action.receiver.finishActivity");
        if (null != broadcastManager)
        {
            broadcastManager.registerReceiver(finishReceiver, filter);
        }
    }

    private void unregisterFinishReceiver()
    {
        // finishReceiver is cleared after unregistering, so a second call finds nothing to remove.
        if (null != broadcastManager && null != finishReceiver)
        {
            broadcastManager.unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    /**
     * Registered only with the local broadcast manager, so it receives only broadcasts sent
     * through that manager.
     */
    final class FinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (TextUtils.equals("com.minonix.pudding.action.receiver.finishActivity", intent.getAction()))
            {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.butn_login:
            attemptLogin();
            break;
        case R.id.to_regist:
            // The typed phone is passed on only when the last attempt found it unregistered;
            // otherwise the register screen gets null.
            goToRegister(!phoneRegistered ? phoneEdit.getText() : null);
            break;
        case R.id.butn_forget_pwd:
            IntentUtil.showForgetPwdPhoneActivity(this);
            break;
        case R.id.area_code_layout:
            // Request code 100 must match the check in onActivityResult, or the chosen area code
            // is ignored.
            startActivityForResult(new Intent(this, AreaCodeActivity.class),100);
            break;
        case R.id.root_contenter:
            Util.toggleInputMethod(this);
            break;
        default:
            break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100){
            if(Activity.RESULT_OK == resultCode){
                // The result is applied only when both the "code" and "show" extras are present.
                // "show" becomes the area code that is sent, and "name" labels the chosen region.
                if(data.getStringExtra("code") != null && data.getStringExtra("show") != null){
                    String show = data.getStringExtra("show");
                    String name = data.getStringExtra("name");
                    codeShowView.setText(show);
                    codeView.setText(name);
                    areaCode = show;
                }
            }
        }
    }
    private TextWatcher phoneWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
            // Any change to the phone clears the not-registered result, so the edited number gets
            // a real server check.
            phoneRegistered = true;
            refreshLoginButton();

            if (!TextUtils.isEmpty(phoneEdit.getText()))
            {
                showPhoneClearIcon();
            }
            else
            {
                hidePhoneClearIcon();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * Each call swaps between masked and plain text and sets the matching eye icon, then flips the
     * flag. Moving the cursor to the end keeps it after the last character, since swapping the
     * transformation can move the cursor.
     */
    private void togglePasswordVisibility()
    {
        if (!passwordHidden)
        {
            pwdEdit.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance());
            pwdEdit.setInputHandleIconSrc(R.drawable.icon_eye_off);
        }
        else
        {
            pwdEdit.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
            pwdEdit.setInputHandleIconSrc(R.drawable.icon_eye_on);
        }
        passwordHidden = !passwordHidden;
        pwdEdit.setSelectionToEnd();
    }

    private TextWatcher pwdWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
            // The password field never touches phoneRegistered, because that result depends only
            // on the phone number.
            refreshLoginButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * Cancel only closes the dialog. Confirm opens registration with the given phone, then closes
     * the dialog.
     */
    private void showForwardToRegisterDialog(final String phone)
    {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.title_notify);
        dialog.setMessage(R.string.login_forward_to_register_msg);
        dialog.setCancel(R.string.butn_cancel,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface di, int which)
                    {
                        dialog.dismiss();
                    }
                });
        dialog.setConfirm(R.string.butn_confirm,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface di, int which)
                    {
                        goToRegister(phone);
                        di.dismiss();
                    }
                });
        dialog.show();
    }

    private void goToRegister(String phone)
    {
        IntentUtil.showRegisterInputActivity(this, phone);
    }

    /**
     * Enables the button whenever both fields are non-empty. The length rules are checked only in
     * attemptLogin, so a short password still enables the button and is refused on click. The
     * password clear icon is also updated here on every change.
     */
    private void refreshLoginButton()
    {
        String phone = phoneEdit.getText();
        String pwd = pwdEdit.getText();

        if (!TextUtils.isEmpty(pwd))
        {
            showPwdClearIcon();
        }
        else
        {
            hidePwdClearIcon();
        }

        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd))
        {
            Util.enableBtn(loginButton, R.drawable.sel_btn_solid);
        }
        else
        {
            Util.disableBtn(loginButton);
        }
    }

    private void showPhoneClearIcon()
    {
        // The flag stops the listener and icon from being set again on every keystroke.
        // hidePhoneClearIcon resets it, so the next non-empty text shows the icon again.
        if (phoneClearShown)
        {
            return;
        }
        phoneEdit.setInputHandleIconVisibility(View.VISIBLE);
        phoneEdit.setInputHandleIconSrc(R.drawable.icon_clear);
        phoneEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                phoneEdit.setText("");
            }
        });
        phoneClearShown = true;
    }

    private void hidePhoneClearIcon()
    {
        phoneEdit.setInputHandleIconVisibility(View.GONE);
        phoneClearShown = false;
    }

    private void showPwdClearIcon()
    {
        // Works like the phone guard but uses the first handle icon, which leaves the visibility
        // toggle in place.
        if (pwdClearShown)
        {
            return;
        }
        pwdEdit.setFirstHandleIconVisibility(View.VISIBLE);

        pwdEdit.setFirstHandleIconClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pwdEdit.setText("");
            }
        });
        pwdClearShown = true;
    }

    private void hidePwdClearIcon()
    {
        pwdEdit.setFirstHandleIconVisibility(View.GONE);
        pwdClearShown = false;
    }

    @Override
    public void onBackPressed()
    {
        exitPage();
    }

    private void exitPage()
    {
        // When the screen was opened for logout, the pre-login screen is opened first. The finish
        // is then delayed 200 ms, and this path is taken for both back actions.
        if (startedForLogout)
        {
            IntentUtil.showPreLoginActivity(this);
        }
        (new Handler()).postDelayed(new Runnable()
        {
            public void run()
            {
                LoginActivity.this.finish();
            }
        }, 200);
    }

    private RadioGroup.OnCheckedChangeListener nethubChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if (checkedId == nethubRadio0.getId())
            {
                AppConfig.chooseNethubCfg(0);
            }
            else if (checkedId == nethubRadio1.getId())
            {
                AppConfig.chooseNethubCfg(1);
            }
            else if (checkedId == nethubRadio2.getId())
            {
                AppConfig.chooseNethubCfg(2);
            }
        }
    };
}
