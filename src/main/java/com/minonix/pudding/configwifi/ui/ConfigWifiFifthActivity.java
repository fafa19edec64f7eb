/*
 * Drives the final wifi-setup step: it shows a connecting animation, then polls the server for the
 * setup result and acts on it. onCreate reads the wifi extras and the user id, then posts message
 * 2 after 100 ms. showConnecting posts message 3 after 5 s, which runs queryConfigResult, and its
 * error path keeps reposting message 3 until the try limit. A result bound to a device saves or
 * updates the stored device record, then posts message 4 after 800 ms to move on, and other
 * outcomes end in a failure dialog. initFlag picks between the new-device path (1) and the
 * existing-device path (2).
 */
package com.minonix.pudding.configwifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.configwifi.helper.ConfigWifiHelper;
import com.minonix.pudding.model.GetConfigWifiResultReq;
import com.minonix.pudding.model.GetConfigWifiResultRsp;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.DialogUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;

/**
 * 配置WIFI页面
 */
public class ConfigWifiFifthActivity extends BaseActivity {

    /**
     * Defaults to 1 when the intent lacks EXTRA_INIT_FLAG. 1 creates a device record and opens the
     * baby-info page, 2 updates an existing record and closes the config pages, and any other
     * value skips both branches.
     */
    private int initFlag = 1;
    /**
     * Both come from the intent and stay null if the extra is absent; only the SSID is used later,
     * on the device record and in the wifi-changed broadcast.
     */
    private String wifiSsid;
    private String wifiPassword;
    private String userId;

    private View animRl1;
    private View anim1;
    private ImageView anim2;
    private View anim3;
    private ImageView anim4;
    private TextView tipsText1;
    private TextView tipsText2;

    private AnimationDrawable anim2Drawable;
    private AnimationDrawable anim4Drawable;

    private int resumeCount = 0;

    /**
     * Set in onDestroy so that a late Volley error callback neither reschedules a query nor shows
     * a dialog for a finished page.
     */
    private boolean destroyed = false;

    private ConfigWifiFifthFinishReceiver finishReceiver;

    /**
     * Every step is posted here, so it runs on the looper of the thread that created the page and
     * can be cancelled by its what value. 2 starts the connecting UI, 3 sends one query with arg1
     * as the try count, and 4 navigates with obj as the device id.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    showConnecting();
                    break;
                case 3:
                    // arg1 is 0 for the first query, which is posted by sendEmptyMessageDelayed,
                    // and the error path adds one on each retry.
                    int tryCount = msg.arg1;
                    queryConfigResult(tryCount);
                    break;
                case 4:
                    if (initFlag == 1) {
                        String masterId = (String) msg.obj;
                        IntentUtil.startAddBabyInfoActivity(ConfigWifiFifthActivity.this, initFlag, masterId);
                    }
                    if (initFlag == 2) {
                        ConfigWifiHelper.getInstance().closeAllConfigNetworkActivity(ConfigWifiFifthActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_configwifi_fifth);

        readIntentExtras();
        initViews();
        initTitleBar();
        loadUserId();
        // Posting through the handler, instead of calling showConnecting directly, lets onDestroy
        // cancel the start if the page closes within 100 ms.
        startConnectingDelay();

        registerFinishReceiver();

        // Sent with sendBroadcast, so it goes to app-wide receivers and not to receivers
        // registered on LocalBroadcastManager, such as the one registered just above.
        sendBroadcast(new Intent("BROADCAST_HOMEPAGE_TOOGLE"));
    }

    private void startConnectingDelay(){
        handler.sendMessageDelayed(handler.obtainMessage(2),100);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            initFlag = intent.getIntExtra("EXTRA_INIT_FLAG", 1);
            wifiSsid = intent.getStringExtra("EXTRA_WIFI_SSID");
            wifiPassword = intent.getStringExtra("EXTRA_WIFI_PWD");
        }
    }

    private void initViews() {
        animRl1 = findViewById(R.id.anim_rl1);

        anim1 = findViewById(R.id.anim1);
        anim2 = (ImageView) findViewById(R.id.anim2);
        anim3 = findViewById(R.id.anim3);
        anim4 = (ImageView) findViewById(R.id.anim4);
        tipsText1 = (TextView) findViewById(R.id.tips_tv1);
        tipsText2 = (TextView) findViewById(R.id.tips_tv2);

        tipsText1.setVisibility(View.GONE);
        tipsText2.setVisibility(View.GONE);

        // The casts require the layout to give anim2 and anim4 animation-list drawables.
        // setOneShot(false) loops them until showConnectSuccess stops them.
        anim2Drawable = (AnimationDrawable) anim2.getDrawable();
        anim2Drawable.setOneShot(false);

        anim4Drawable = (AnimationDrawable) anim4.getDrawable();
        anim4Drawable.setOneShot(false);
    }

    private void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.connect_net_work));
        titleView.setVisibility(View.VISIBLE);

        ImageView backImg = (ImageView) findViewById(R.id.butn_left);
        backImg.setImageResource(R.drawable.sel_butn_back);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeActivity();
            }
        });
    }


    private void loadUserId() {
        userId = AccountUtil.getUserId();
    }

    private void showConnecting() {
    	tipsText1.setVisibility(View.GONE);
        tipsText1.setVisibility(View.VISIBLE);
        tipsText1.setText(getString(R.string.send_soundwave_tip9));
        tipsText2.setVisibility(View.VISIBLE);
        tipsText2.setText(getString(R.string.connecting_please_waiting_a_while));

        anim2Drawable.start();
        anim4Drawable.start();
        
        // sendEmptyMessageDelayed leaves arg1 at 0, so the first query runs about 5.1 s after
        // onCreate with a try count of 0.
        handler.sendEmptyMessageDelayed(3, 5000);
    }

    private void showConnectSuccess() {
        anim2Drawable.stop();
        anim4Drawable.stop();

        tipsText1.setText(getString(R.string.new_work_connect_success));
        tipsText1.setTextColor(getResources().getColor(R.color.text_green));

        tipsText2.setVisibility(View.GONE);
        anim2.setImageResource(R.drawable.img_connect_success);
    }

    /**
     * Sends one result request for userId; retries happen only in the error listener. Each error
     * for try counts 0 to 19 reposts after 5 s, so at most 21 requests run. The error on try 20
     * shows the failure dialog, roughly 105 s after the page opens plus request time.
     */
    private void queryConfigResult(final int tryCount) {
        GetConfigWifiResultReq req = new GetConfigWifiResultReq();
        req.setFrom(userId);
        ApiHelper.getInstance().getConfigWifiResult(req, new Response.Listener<GetConfigWifiResultRsp>() {
            @Override
            public void onResponse(GetConfigWifiResultRsp response) {
                MLog.logi("ConfigWifiFifthActivity", "config wifi success...");
                if (response.getData() == null) {
                    return;
                }
                // Clears any queued retry so that no further query follows a result.
                if (handler.hasMessages(3)) {
                    handler.removeMessages(3);
                }

                handleConfigResult(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (destroyed) {
                    return;
                }
                if (tryCount < 20) {
                    MLog.logi("ConfigWifiFifthActivity", "load config wifi tryCount:" + tryCount);
                    Message msg = handler.obtainMessage(3, tryCount + 1, 0);
                    handler.sendMessageDelayed(msg, 5000);
                } else {
                    MLog.logi("ConfigWifiFifthActivity", "config wifi failed...");
                    showConfigFailedDialog();
                }
            }
        });
    }

    private void handleConfigResult(GetConfigWifiResultRsp response) {
        // Calling equalsIgnoreCase on the literal means a null result counts as failure instead of
        // throwing, and "SUCCESS" also counts as success.
        boolean success = "success".equalsIgnoreCase(response.getData().getResult());
        if (!success) {
            showConfigFailedDialog();
        } else {
            MLog.logi("ConfigWifiFifthActivity", "configNetworkSucceed isbinded:" + response.getData().isBinded() + "  mainctl:" + response.getData().getMainctl() + "  mInitFlag:" + initFlag);
            // When bound, the mainctl value is the device id used both for storage and for message
            // 4. When not bound, the dialog message is formatted with the bindtel value.
            if (response.getData().isBinded()) {
                String masterId = response.getData().getMainctl();
                // On the new-device path the record is built from scratch, named by its id and
                // made the current device before the update broadcast is sent.
                if(initFlag == 1){
                	// 保存至设备列表
                	MasterDetail masterDetail = new MasterDetail();
                	masterDetail.setId(masterId);
                	masterDetail.setName(masterId);
                	masterDetail.setWifissid(wifiSsid);
                	AccountUtil.setMasterDetail(masterDetail);
                	AccountUtil.setCurrentMasterId(masterId);
                	IntentUtil.sendReceiverMasterUpdate();
                }
                if(initFlag == 2){
                    // Can be null when no record exists for that id; the SSID then goes out only
                    // in the broadcast.
                    MasterDetail masterDetail = AccountUtil.getMasterById(masterId);
                    if(masterDetail != null){
                        masterDetail.setWifissid(wifiSsid);
                        AccountUtil.setMasterDetail(masterDetail);
                    }
                    Intent intent = new Intent("com.minonix.pudding.action.receiver.wifiChanged");
                    intent.putExtra("EXTRA_WIFI_SSID", wifiSsid);
                    sendBroadcast(intent);
                }
                // Stops the loops and swaps anim2's image before the 800 ms delay, so the success
                // state is visible before message 4 navigates.
                showConnectSuccess();
                //稍延时后进入下一步或关闭全部页面
                Message msg = handler.obtainMessage(4);
                msg.obj = masterId;
                handler.sendMessageDelayed(msg, 800);
                // The event id is chosen by initFlag 1 versus any other value. The failure events
                // below and in showConfigFailedDialog use the same split.
                if(initFlag == 1){
                	EventAgent.onEvent("5");
                }else{
                	EventAgent.onEvent("52");
                }
            } else {
            	if(initFlag == 1){
                	EventAgent.onEvent("6");
                }else{
                	EventAgent.onEvent("53");
                }
                final String ctitle = getResources().getString(R.string.config_net_failed_title);
                final String cmsg = getResources().getString(R.string.config_net_failed_msg, response.getData().getBindtel());
                final String cBtnText = getResources().getString(R.string.butn_iknow);
                // Closes every config page, then opens the pre-add page when no device is stored
                // or the home page otherwise, and finishes this page.
                DialogUtil.showIKnowDialog(ConfigWifiFifthActivity.this, ctitle, cmsg, cBtnText, new Runnable() {
                    @Override
                    public void run() {
                        ConfigWifiHelper.getInstance().closeAllConfigNetworkActivity(ConfigWifiFifthActivity.this);
                        if (AccountUtil.getMasterCount() == 0) {
                            IntentUtil.showPreAddPuddingActivity(ConfigWifiFifthActivity.this);
                        } else {
                            IntentUtil.showHomePageActivity(ConfigWifiFifthActivity.this);
                        }
                        finish();
                    }
                });
            }
        }
    }

    private void showConfigFailedDialog() {
    	if(initFlag == 1){
    		EventAgent.onEvent("6");
        }else{
        	EventAgent.onEvent("53");
        }
        // Passes three listeners in order. The first leaves setup through the pre-add or home
        // page, the second returns to the first config page, and the third opens the agreement
        // page with 306 and false.
        DialogUtil.showConfigWifiFailedDialog(this, 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfigWifiHelper.getInstance().closeAllConfigNetworkActivity(ConfigWifiFifthActivity.this);
                        if (AccountUtil.getMasterCount() == 0) {
                            IntentUtil.showPreAddPuddingActivity(ConfigWifiFifthActivity.this);
                        } else {
                            IntentUtil.showHomePageActivity(ConfigWifiFifthActivity.this);
                        }
                    }

                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfigWifiHelper.getInstance().stepToFirstConfigNetworkActivity(ConfigWifiFifthActivity.this);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentUtil.showAgreementActivity(ConfigWifiFifthActivity.this, 306, false);
                    }
                });
    }

    /**
     * Removing message 4 keeps a pending 800 ms navigation from opening another page after the
     * user backs out; messages 2 and 3 are cleared in onDestroy.
     */
    private void closeActivity() {
        handler.removeMessages(4);
        finish();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so it listens only while the page is in front.
        mBaseHelper.registInvatedReceiver(this);

        resumeCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        mBaseHelper.unRegistInvatedReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Cancels the pending start, any query and the pending next step, so no request, dialog or
        // navigation runs after the page is gone.
        handler.removeMessages(4);
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        if (handler.hasMessages(3)) {
            handler.removeMessages(3);
        }
        ConfigWifiHelper.getInstance().releaseConfigWifiVoice();

        unregisterFinishReceiver();
    }

    /**
     * Registered locally, and both actions close this page; onDestroy unregisters it.
     */
    private void registerFinishReceiver() {
        finishReceiver = new ConfigWifiFifthFinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minonix.pudding.action.finish.all.configwork");
        filter.addAction("com.minonix.pudding.action.go.to.first_config_page");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }

    private void unregisterFinishReceiver() {
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    class ConfigWifiFifthFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.minonix.pudding.action.finish.all.configwork".equals(intent.getAction())) {
                closeActivity();
            } else if ("com.minonix.pudding.action.go.to.first_config_page".equals(intent.getAction())) {
                closeActivity();
            }
        }
    }
}
