/*
 * Collects the Wi-Fi name and password for device network setup and hands them to the next setup
 * screen. On creation it reads the mode flag, builds the form, starts a background Wi-Fi scan and
 * pre-fills the name with the phone's current SSID. The scan callbacks set wifiApEnabled,
 * scanDone, scanFailed and the deduplicated scanResults list, and the Wi-Fi list icon reads those
 * flags to decide what to show. The send button validates the input, asks ConfigWifiHelper to
 * raise the voice volume, then starts the third screen with the flag, SSID and password. A local
 * broadcast receiver, live from onCreate to onDestroy, closes the screen when setup ends or, in
 * first-time mode, when the flow returns to its first page.
 */
package com.minonix.pudding.configwifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.configwifi.helper.ConfigWifiHelper;
import com.minonix.pudding.dialog.ChoiceWifiDialog;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.task.OnTaskExecuteListener;
import com.minonix.pudding.task.SearchMasterForConfigWifiTask;
import com.minonix.pudding.util.DialogUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.TaskUtils;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.util.ViewUtil;
import com.minonix.pudding.util.WifiController;
import com.minonix.pudding.view.CustomEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ConfigWifiSecondActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Read from the EXTRA_INIT_FLAG extra, defaulting to 1. It selects the analytics event id and
     * is forwarded to the third screen. It also decides whether the go-to-first-page broadcast
     * closes this screen.
     */
    private int                      initFlag = 1; // 1
                                                   // 配网
                                                   // 2
                                                   // 重新配网
    private CustomEditText           wifiNameInput = null;
    private CustomEditText           wifiPwdInput = null;
    private TextView                 sendConfigButton = null;
    private ScrollView               scrollView = null;
    private InputMethodManager       inputMethodManager;
    /**
     * Set by scanWifi when the hotspot is on; the scan is then skipped, so scanDone stays false.
     */
    private boolean                  wifiApEnabled = false;
    private boolean                  scanDone = false;
    /**
     * Holds one ScanResult per SSID. It stays null until the first non-empty scan succeeds.
     */
    private List<ScanResult>         scanResults = null;
    private boolean                  pwdVisible = false;
    private boolean                  scanFailed = false;
    private View                     puddingWifiView = null;
    private SecondFinishReceiver     finishReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because fillCurrentSsid writes into wifiNameInput.
        // readInitFlag must run before initData, because initData picks its event id from
        // initFlag.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_configwifi_second);
        readInitFlag();
        initViews();
        initTitleBar();
        initData();
        registerFinishReceiver();
    }

    private void readInitFlag() {
        Intent intent = getIntent();
        if (intent != null) {
            initFlag = intent.getIntExtra("EXTRA_INIT_FLAG", 1);
        }
    }

    private void initViews() {
        puddingWifiView = findViewById(R.id.pudding_wifi_iv);
        // The window height is computed by ViewUtil.initSize when it is still zero, so the size
        // check below never sees an unset value.
        if (AppConfig.WINDOW_HEIGHT == 0) {
            ViewUtil.initSize();
        }
        if (AppConfig.WINDOW_HEIGHT > 1000) { // 窗口高度大于1000就显示大图标
            puddingWifiView.setVisibility(View.VISIBLE);
        } else {
            puddingWifiView.setVisibility(View.GONE);
        }
        wifiNameInput = (CustomEditText) findViewById(R.id.wifi_name);
        wifiNameInput.setInputHandleIconSrc(R.drawable.icon_wifi_more);

        wifiNameInput.setInputHandleIconVisibility(View.VISIBLE);
        wifiNameInput.setInputSelectAllOnFocus(false);

        wifiPwdInput = (CustomEditText) findViewById(R.id.wifi_pwd);
        wifiPwdInput.setInputHandleIconSrc(R.drawable.icon_eye_on);
        wifiPwdInput.setInputHandleIconVisibility(View.VISIBLE);

        sendConfigButton = (TextView) findViewById(R.id.butn_send_config);
        sendConfigButton.setOnClickListener(this);
        // The delayed scroll uses scrollView, which is assigned later in this method. A click can
        // only arrive after initViews has returned, so the field is set by then.
        wifiNameInput.setInputClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The name field scrolls 130 dp down and the password field 180 dp, each
                        // 200 ms after the tap.
                        scrollView.smoothScrollTo(0, (int)Util.dip2px(130));
                    }
                }, 200);
            }
        });
        wifiPwdInput.setInputClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, (int)Util.dip2px(180));
                    }
                }, 200);
            }
        });

        wifiNameInput.setInputHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWifiListClick();
            }
        });
        wifiPwdInput.setInputHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.setOnTouchListener(this);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(this.getString(R.string.select_net_work));
        title.setVisibility(View.VISIBLE);

        ImageView btnLeft = (ImageView) findViewById(R.id.butn_left);
        btnLeft.setImageResource(R.drawable.sel_butn_back);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
    }

    private void initData() {
        // Flag 1 logs event "4"; any other flag logs "51".
        if (initFlag == 1) {
            EventAgent.onEvent("4");
        } else {
            EventAgent.onEvent("51");
        }
        scanWifi();
        fillCurrentSsid();
    }

    /**
     * 搜索wifi
     */
    private void scanWifi() {
        // Exceptions thrown while starting the scan are reported to MobclickAgent rather than
        // propagated.
        try {
            WifiController wifiController = new WifiController(getApplicationContext());
            boolean wifiApEnabled = wifiController.isWifiApEnabled();
            // While the phone's hotspot is on, no scan is started. onWifiListClick then shows the
            // hotspot toast instead of a list.
            if (wifiApEnabled) {
                this.wifiApEnabled = true;
                return;
            } else {
                this.wifiApEnabled = false;
            }

            TaskUtils.execute(new SearchMasterForConfigWifiTask(getApplicationContext(), new OnTaskExecuteListener() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                public void onSucceed(Object result) {
                    super.onSucceed(result);
                    List<ScanResult> scanResults = (List<ScanResult>)result;

                    // A null or empty result returns without setting scanDone. The list icon
                    // therefore keeps showing the "searching" toast.
                    if (scanResults == null || scanResults.isEmpty()) {
                        return;
                    }

                    List<String> ssids = new ArrayList<String>();
                    // Keeps the first result for each SSID, in scan order. Results A, B, A yield
                    // [A, B]. Entries are appended to the field list, which is created on first
                    // use.
                    for (ScanResult scanResult : scanResults) { // 移除重复的数据
                        String scanSsid = scanResult.SSID;
                        if (!ssids.contains(scanSsid)) {
                            ssids.add(scanSsid);
                            if (ConfigWifiSecondActivity.this.scanResults == null) {
                                ConfigWifiSecondActivity.this.scanResults = new ArrayList<ScanResult>();
                            }
                            ConfigWifiSecondActivity.this.scanResults.add(scanResult);
                        }
                    }
                    // A successful scan also clears scanFailed, so the failure dialog is no longer
                    // offered from the list icon.
                    scanDone = true;
                    scanFailed = false;
                }

                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    scanFailed = true;
                    showScanFailedDialog();
                    ApiException apiException =  Util.getApiException(e);
                    if (apiException != null) {
                        String errorMsg = ErrorCodeData.getErrorMsg(apiException.getErrorCode());
                        if (!TextUtils.isEmpty(errorMsg)) {
                            Toaster.show(errorMsg);
                            MLog.logd(O_TAG, getString(R.string.tip_config_wifi_failed) + ";" + errorMsg);
                        } else {
                            Toaster.show(apiException.getErrorDesc());
                            MLog.logd(O_TAG, getString(R.string.tip_config_wifi_failed) + ";" + apiException.getErrorDesc());
                        }
                    } else {
                        Toaster.show(R.string.tip_config_wifi_failed);
                        MLog.logd(O_TAG, getString(R.string.tip_config_wifi_failed));
                    }
                }
            }), new Boolean[]{false});
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void showScanFailedDialog() {
        try {
            CustomDialog mDialog = new CustomDialog(this);
            mDialog.setMessage(R.string.msg_wifi_load_failed);
            mDialog.setCancel(R.string.butn_cancel, null);
            // The confirm button opens the system Settings screen. Cancel only dismisses the
            // dialog.
            mDialog.setConfirm(R.string.butn_setting, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
            mDialog.show();
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Puts the currently connected SSID into the name field and moves the cursor to the end only
     * when an SSID was returned. Exceptions are printed, not reported.
     */
    private void fillCurrentSsid() {
        try {
            WifiController wifiController = new WifiController(this);
            String currentSsid = wifiController.getSSID();
            wifiNameInput.setText(currentSsid);
            if (currentSsid != null) {
                wifiNameInput.setSelectionToEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWifiChoiceDialog() {
        try {
            // Passes the deduplicated scan list and the typed name to the choice dialog. A chosen
            // network replaces the name only when its SSID is non-empty.
            DialogUtil.showConfigWifiDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChoiceWifiDialog choiceDialog = (ChoiceWifiDialog) dialog;
                    ScanResult scanResult = choiceDialog.getCheckedWifiScanResult();
                    if (scanResult != null && !TextUtils.isEmpty(scanResult.SSID)) {
                        wifiNameInput.setText(scanResult.SSID);
                        wifiNameInput.setSelectionToEnd();
                    }
                }
            }, scanResults, wifiNameInput.getText().toString());
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * The checks run in priority order: hotspot on, then scan finished, then scan failed,
     * otherwise still scanning.
     */
    private void onWifiListClick() {
        if (wifiApEnabled) {
            Toaster.show(R.string.wifi_ap_open);
        } else if (scanDone) {
            showWifiChoiceDialog();
        } else {
            if (scanFailed) {
                showScanFailedDialog();
            } else {
                Toaster.show(R.string.searching_wifi);
            }
        }
    }

    private void togglePasswordVisibility() {
        String pwd = wifiPwdInput.getText().toString();
        // The branches use the state before the toggle, since pwdVisible is flipped only at the
        // end. While hidden, the text is revealed and the eye-off icon shown; while visible, the
        // text is masked again.
        if (!pwdVisible) {
            wifiPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            wifiPwdInput.setInputHandleIconSrc(R.drawable.icon_eye_off);
        } else {
            wifiPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            wifiPwdInput.setInputHandleIconSrc(R.drawable.icon_eye_on);
        }
        // Changing the transformation method can move the cursor, so it is put back at the end
        // when there is text.
        if (!TextUtils.isEmpty(pwd)) {
            wifiPwdInput.setSelectionToEnd();
        }
        pwdVisible = !pwdVisible;
    }

    private void finishPage() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.butn_send_config) {
            String ssid = "";
            String pwd = "";
            ssid = wifiNameInput.getText().toString();
            pwd = wifiPwdInput.getText().toString();
            // A name that is empty or only whitespace is rejected. A non-blank name is passed on
            // untrimmed.
            if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(ssid.trim())) {
                Toaster.show(R.string.wifi_name_not_null);
                return;
            }
            // An empty or all-whitespace password needs confirmation first. After confirming, the
            // password is sent as typed, so three spaces stay three spaces.
            if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd.trim())) {
                final String finalSsid = ssid;
                final String finalPwd = pwd;
                DialogUtil.showWifiPwdIsNullDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToThirdPage(finalSsid, finalPwd);
                    }
                });
            } else {
                goToThirdPage(ssid, pwd);
            }
        }
    }

    private void goToThirdPage(final String ssid, final String pwd) {
        // When the helper reports it could not raise the volume, a low-volume notice is shown
        // first. The third screen opens only after the user acknowledges it. Both paths pass the
        // same flag, SSID and password.
        if (!ConfigWifiHelper.getInstance().increaseConfigWifiVoice()) {
            DialogUtil.showIKnowDialog(this, getResources().getString(R.string.config_net_low_volume_title),
                    getResources().getString(R.string.config_net_low_volume_msg),
                    getResources().getString(R.string.butn_iknow), new Runnable() {
                        @Override
                        public void run() {
                            IntentUtil.startConfigWifiThirdActivity(ConfigWifiSecondActivity.this, initFlag, ssid, pwd);
                        }
                    });
        } else {
            IntentUtil.startConfigWifiThirdActivity(this, initFlag, ssid, pwd);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int actionEvent = event.getAction();
        // Touching the scroll area hides the soft keyboard. Returning false lets the ScrollView
        // still handle the touch and scroll.
        if (actionEvent == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Invitation messages are received only while this screen is in the foreground.
        mBaseHelper.registInvatedReceiver(this); // 允许接收邀请消息
    }

    @Override
    public void onPause() {
        super.onPause();
        mBaseHelper.unRegistInvatedReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }

    /**
     * Registered in onCreate rather than onResume, so the screen can still be closed while another
     * setup screen is on top.
     */
    private void registerFinishReceiver() {
        finishReceiver = new SecondFinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minonix.pudding.action.finish.all.configwork");
        intentFilter.addAction("com.minonix.pudding.action.go.to.first_config_page");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
    }

    private void unregisterFinishReceiver() {
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    /**
     * The finish-all action always closes the screen. The go-to-first-page action closes it only
     * in first-time mode (flag 1), so in reconfigure mode this page stays open.
     */
    class SecondFinishReceiver extends BroadcastReceiver {
        private SecondFinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.minonix.pudding.action.finish.all.configwork".equals(intent.getAction())) {
                finishPage();
            }
            if (initFlag == 1 && "com.minonix.pudding.action.go.to.first_config_page".equals(intent.getAction())) {
                finishPage();
            }
        }
    }
}
