/*
 * Shows and edits the settings of the currently selected master device. loadMasterData reads the
 * master's MasterDetail from AccountUtil and fills in the Wi-Fi, name, switches and time ranges.
 * Each edit goes to the server through ApiHelper, and the same MasterDetail object is changed and
 * saved with AccountUtil.setMasterDetail only in the success callback. Version checks and forced
 * updates run through an UpdateModel, whose listener updates the version row; isSilentCheck
 * decides whether a result also shows toasts and the update dialog. A StateReceiver, registered in
 * onCreate and unregistered in onDestroy, reloads the screen or reruns the version check when
 * broadcasts arrive.
 */
package com.minonix.pudding.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.configwifi.data.BabyInfoData;
import com.minonix.pudding.configwifi.entity.GetBabyInfoRsp;
import com.minonix.pudding.dialog.InputDialog;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.dialog.TimePickerDialog;
import com.minonix.pudding.dialog.UnbindManagerDialog;
import com.minonix.pudding.dialog.UpdateMasterDialog;
import com.minonix.pudding.home.manager.HomePageDataManager;
import com.minonix.pudding.home.model.OnUpdateSimpleLister;
import com.minonix.pudding.home.model.UpdateModel;
import com.minonix.pudding.model.ControlDefenceReq;
import com.minonix.pudding.model.GetMasterMaxVersionRsp;
import com.minonix.pudding.model.MasterStatusSwitch;
import com.minonix.pudding.model.NightModeSetReq;
import com.minonix.pudding.model.RestartMasterData;
import com.minonix.pudding.model.SecurityTimeReq;
import com.minonix.pudding.model.TransManagerReq;
import com.minonix.pudding.model.UpdateMasterName;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.GuardTime;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.NightMode;
import com.minonix.pudding.model.data.NightModeTime;
import com.minonix.pudding.model.data.User;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.util.DialogUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NotifyUtil;
import com.minonix.pudding.util.SerialUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SettingNomalActivity extends BaseActivity implements View.OnClickListener {

    private TextView                           masterNameText;     //视频宝节点名字

    private TextView                           masterWifiText;     //连接的WIFI 名字

    private View                               netConfigLayout;    //网络设置布局

    private View                               masterNameLayout;   //点击修改视频宝名称 布局

    private View                               userEnterRemindLayout; //用户进入提醒布局

    private View                               controlDefenceLayout;  //控制设防布局

    private View                               defenceTimeLayout;   //布防时间控制

    private View                                nightModeTimeLayout;//夜间模式时间布局
    private ImageView                           moveDetectionSwitch;//移动侦测开关 0关闭 1 开启

    private ImageView                           userEnterRemindSwitch; //用户进入提醒

    private ImageView                           controlDefenceSwitch; //控制设防 0 关闭 1 开启

    private TextView                            controlTimeText; //控制设防-布防时间

    private TextView                            controlDefenceText;

    private TextView                            controlDefenceTipText;  //控制设防提示文字

    private TextView                            userEnterRemindTipText; //用户进入提醒提示文字

    private final static String                 TAG = "SettingNomalActivity";

    /**
     * Shared progress dialog used by restart, delete and manager transfer. Its dismiss listener
     * sets this field back to null, so showProgress then builds a fresh one.
     */
    private ProgressView                        progressDialog;

    /**
     * Loaded in loadMasterData. Every request reads its id, and every success callback changes
     * this same object and saves it through AccountUtil.setMasterDetail.
     */
    private MasterDetail                        masterDetail;
    private ScrollView                          scrollView;

    /**
     * Created in registerStateReceiver. It is null while no receiver is registered, which lets
     * unregisterStateReceiver skip the call.
     */
    private StateReceiver                       receiver;

    private ApiHelper                           apiHelper;

    private UpdateMasterDialog updateDialog;

    private View                                skipIcon;

    private View								skipNetIcon;      //配置wifi跳转图标

    private View								skipControlTimeIcon;      //控制时间

    private View 								rootView;
    private boolean								isManager;
    /** 关于视频宝节点版本号显示布局 */
    private View								aboutLayout; //关于

    private TextView							masterVersionText;
    private TextView							babyNameText;

    private TextView                            updateTipText;

    private ImageView                           updateDotImage;

    /**
     * True when the last version check returned a non-empty module list. It is cleared when the
     * list is empty and when a force-update broadcast arrives. The update row's click handler
     * reads it.
     */
    private boolean                             hasUpdate;

    /**
     * When true, a version check shows no "no update" toast, no failure toast and no update
     * dialog; only the version row changes. initViews sets it to true for the first check. The
     * success and non-network failure callbacks set it back to false, so it covers one check only.
     */
    private boolean                            isSilentCheck;

    /**
     * Non-empty feature texts from the last check, joined with CRLF. The update dialog uses it as
     * its message.
     */
    private String                             updateInfo;

    /**
     * Mirrors the stored preference. Once it is true, the touch listener stops counting.
     */
    private boolean										versionVisible;

    /**
     * Number of quick touches on the root container. At 5 a hint toast appears; at 7 the about row
     * is revealed.
     */
    private int											touchCount;

    private TextView									masterSoundText;         //视频宝节点声音

    private View										masterSoundLayout;       //点击设置视频宝节点声音

    /**
     * Written on the Timer thread one second after the last touch and read on the UI thread, which
     * is why it is volatile. When it is true, the next touch restarts the count from zero.
     */
    private volatile boolean							touchResetFlag;

    private TextView									masterUpdateText;              //检查更新状态文本

    /**
     * Holds the pending one-second reset. It is replaced on every touch and cancelled in
     * onDestroy.
     */
    private Timer										resetTimer;

    private ImageView nightModeSwitch;//夜间模式开关 0关闭 1 开启

    private TextView nightModeTimeText;

    /**
     * Cancels any pending timer first, so only the most recent touch schedules a reset. If no
     * other touch comes within 1000 ms, the TimerTask raises touchResetFlag.
     */
    private void startTouchTimer(){
        cancelTouchTimer();
        resetTimer = new Timer();
        resetTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                touchResetFlag = true;
            }
        }, 1000);
    }

    private void cancelTouchTimer(){
        if(resetTimer==null){
            return;
        }
        // Clearing the flag here means the next touch keeps counting. This happens when the
        // previous timer has fired but has not yet been nulled, because the touch that saw the
        // flag just reset the count.
        touchResetFlag=false;
        resetTimer.cancel();
        resetTimer=null;
    }

    /**
     * Example: five touches spaced 0.4 s apart each arrive before the one-second reset, so the
     * count reaches 5 and the hint toast appears. Two more quick touches make 7, which saves the
     * preference, shows the about row and sets versionVisible. A pause longer than one second sets
     * touchResetFlag, and the next touch counts 0 then 1. Returning false lets the container and
     * its children still handle the event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The listener stays attached after the reveal but ignores every later touch.
            if(versionVisible){
                return false;
            }
            if(touchResetFlag){
                MLog.logd(TAG,"reset touch count");
                touchCount=0;
            }
            startTouchTimer();
            touchCount+=1;
            if(touchCount==5){
                Toaster.show(getString(R.string.has_two_step_show_version));
            }
            if(touchCount==7){
                Toaster.show(getString(R.string.can_video_version));
                SharedPreferencesUtil.setSettingShowVersion();
                aboutLayout.setVisibility(View.VISIBLE);
                versionVisible = true;
            }
            return false;
        }
    };

    /**
     * Built in initViews with updateListener. getMasterMaxVersion and forceUpdateMaxVersion report
     * back only through that listener, so it must exist before checkMasterVersion runs.
     */
    private UpdateModel updateModel;
    /**
     * Receives the version-check and force-update results from UpdateModel and turns them into
     * version text, tips and toasts.
     */
    private OnUpdateSimpleLister updateListener = new OnUpdateSimpleLister(){
        @Override
        public void onCheckMasterMaxVersionSuccess(GetMasterMaxVersionRsp rsp) {
            super.onCheckMasterMaxVersionSuccess(rsp);
            handleMaxVersion(rsp);
            // Resetting here makes any later check, such as one started from the update row,
            // report its result normally.
            isSilentCheck = false;
        }

        @Override
        public void onCheckMasterMaxVersionFailed(VolleyError e) {
            super.onCheckMasterMaxVersionFailed(e);
            ApiException apiExp = Util.getApiException(e);
            if(apiExp!=null){
                // A -502 code shows the network-disabled message and returns early, so the version
                // text, the update tip and isSilentCheck keep their current values.
                if(-502 == apiExp.getErrorCode()){
                    Toaster.show(R.string.network_disable);
                    return;
                }
            }
            // While an update is in progress, a failed check only repeats the updating toast.
            // Otherwise the failure toast appears only for a check the user started.
            if(isMasterUpdating()){
                toastUpdating();
            }else{
                if(!isSilentCheck){
                    Toaster.show(R.string.check_master_version_fail);
                }
            }
            // Falls back to the version saved in preferences by the last check that returned one.
            masterVersionText.setText(getString(R.string.master_version, SharedPreferencesUtil.getMasterVersion()));
            isSilentCheck= false;
            // setUpdateTip ends with refreshUpdatingTip, so the "updating" text still wins when an
            // update is in progress.
            setUpdateTip(false);
        }

        @Override
        public void onForceUpdateMasterSuccess(JuanRspData data) {
            super.onForceUpdateMasterSuccess(data);
            masterVersionText.setText(getString(R.string.master_version, SharedPreferencesUtil.getMasterVersion()));
            Toaster.show(R.string.send_master_update_success);
            MLog.logi(TAG, "send master update cmd success");
            // Records when the update command was sent, then refreshes the tip so the row can
            // switch to the updating state.
            SharedPreferencesUtil.setMasterUpdingStartTime(System.currentTimeMillis());
           refreshUpdatingTip();
        }

        @Override
        public void onForceUpdateMasterFailed(VolleyError e) {
            super.onForceUpdateMasterFailed(e);
            Toaster.show(R.string.send_master_update_fail);
            MLog.loge(TAG, "send master update cmd fail");
        }
    };

	/**
	 * The order of steps matters. initViews binds the views before loadMasterData writes into
	 * them, and it creates updateModel before checkMasterVersion uses it. Every step runs inside
	 * one try, so an exception is reported to analytics and leaves the remaining steps undone.
	 */
	@Override
	public void onCreate(Bundle svdInst) {
		super.onCreate(svdInst);
		EventAgent.onEvent("48");
		try {
			setContentView(R.layout.act_setting_nomal);
			registerStateReceiver();
			apiHelper = ApiHelper.getInstance();
			initViews();
			loadMasterData();
			initTitleBar();
			IntentUtil.startNetworkService(getApplicationContext());
			// This first check is silent because initViews set isSilentCheck, so opening the
			// screen only updates the version row and the dot.
			checkMasterVersion();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Reread on every resume, not only in onCreate, so the baby nickname and sound label follow
	 * the cached data each time the screen returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		BabyInfoData data = AccountUtil.getCurrentBabyInfoData(masterDetail.getId());
		if (data != null) {
			babyNameText.setText(data.getNickname());
		}

       if(masterDetail!=null){
           // The comparison ignores case. "NANNAN" selects the tip4 label; any other timbre, null
           // included, selects tip1.
           if("NANNAN".equalsIgnoreCase(masterDetail.getTimbre())){
               masterSoundText.setText(R.string.title_sound_setting_tip4);
           }else{
               masterSoundText.setText(R.string.title_sound_setting_tip1);
           }
       }

    }
	

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Any intent delivered to the running activity hides the shared progress dialog.
	 */
	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		hideProgress();
	}
	
	/**
	 * Binds the views and creates the UpdateModel. It also sets isSilentCheck before the first
	 * check, so the check started from onCreate stays quiet.
	 */
	private void initViews() {
		updateModel = new UpdateModel(updateListener);
		isSilentCheck = true;
		moveDetectionSwitch = (ImageView) findViewById(R.id.switch_move_dete);
		userEnterRemindSwitch = (ImageView) findViewById(R.id.switch_user_enter_remind);
		netConfigLayout = findViewById(R.id.layout_net_config);
		masterNameText = (TextView) findViewById(R.id.master_name);
		controlDefenceSwitch = (ImageView) findViewById(R.id.switch_control_defence);
		defenceTimeLayout = findViewById(R.id.layout_defence_time);
		controlTimeText = (TextView) findViewById(R.id.control_time);
		userEnterRemindLayout = findViewById(R.id.layout_user_enter_remind);
		controlDefenceLayout = findViewById(R.id.layout_control_defence);
		rootView = findViewById(R.id.root_view);
		masterWifiText = (TextView) findViewById(R.id.master_wifi);
		controlDefenceText = (TextView) findViewById(R.id.control_defence);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		skipIcon = findViewById(R.id.icon_skip);
		skipNetIcon = findViewById(R.id.icon_skip_net);
		controlDefenceTipText = (TextView) findViewById(R.id.text_control_defence);
		userEnterRemindTipText = (TextView) findViewById(R.id.text_user_enter_remind);
		skipControlTimeIcon = findViewById(R.id.icon_skip_control_time);
		masterVersionText = (TextView) findViewById(R.id.master_version);
		babyNameText = (TextView) findViewById(R.id.baby_name);

        masterUpdateText = (TextView)findViewById(R.id.master_update_text);
        updateDotImage = (ImageView)findViewById(R.id.im_dot);
        updateTipText = (TextView)findViewById(R.id.update_tip);
        findViewById(R.id.layout_master_update).setOnClickListener(this);
        findViewById(R.id.layout_baby).setOnClickListener(this);

        versionVisible = SharedPreferencesUtil.isSettingShowVersion();
		if (!versionVisible) {
            // The counting listener is attached only while the about row is still hidden.
            findViewById(R.id.root_container).setOnTouchListener(touchListener);
		}
        TextView versionTextView = (TextView) findViewById(R.id.version);
        // The label joins the app version name with an environment label. The first label is used
        // when AppConfig.URL_HOST contains "dev", the second otherwise.
        versionTextView.setText(getResources().getString(R.string.version, Util.getVersionName(this) + "：版本：" + (AppConfig.URL_HOST.contains("dev") ? "开发环境" : "测试环境")));
        aboutLayout = findViewById(R.id.layout_about);
        nightModeSwitch = (ImageView)findViewById(R.id.switch_night_mode);
        nightModeTimeLayout = findViewById(R.id.layout_night_mode_time);
        nightModeTimeText =(TextView) findViewById(R.id.night_mode_time);
		// Must run last, because initListeners calls setOnClickListener on the fields bound above.
		initListeners();
	}

	/**
	 * Besides attaching click listeners, this binds masterNameLayout, masterSoundLayout and
	 * masterSoundText, so they stay null until it has run. The receiver calls it again on a detail
	 * update; that replaces each listener with the same one.
	 */
	private void initListeners() {
		moveDetectionSwitch.setOnClickListener(this);
		userEnterRemindSwitch.setOnClickListener(this);
		netConfigLayout.setOnClickListener(this);
		masterNameLayout = findViewById(R.id.layout_master_name);
        masterSoundLayout= findViewById(R.id.layout_master_sound);
        masterSoundText = (TextView)findViewById(R.id.master_sound);
		findViewById(R.id.layout_master_info).setOnClickListener(this);
		findViewById(R.id.layout_master_restart).setOnClickListener(this);
		findViewById(R.id.layout_master_logout).setOnClickListener(this);
		findViewById(R.id.layout_master_version).setOnClickListener(this);
        controlDefenceSwitch.setOnClickListener(this);
        defenceTimeLayout.setOnClickListener(this);
        masterNameLayout.setOnClickListener(this);
       masterSoundLayout.setOnClickListener(this);
		// Covers the case where the preference already says the about row is revealed.
		if(versionVisible){
			aboutLayout.setVisibility(View.VISIBLE);
		}
        nightModeSwitch.setOnClickListener(this);
        nightModeTimeLayout.setOnClickListener(this);
	}

	/**
	 * Precondition: AccountUtil.getCurrentMaster returns a master. The method sets every view from
	 * scratch, so the receiver can call it again after online, offline and detail-update
	 * broadcasts without stale values, except where a list is empty.
	 */
	private void loadMasterData() {
		isManager = AccountUtil.isCurrManager();
		masterDetail = AccountUtil.getCurrentMaster();
		// An offline master shows the not_wifi text instead of its stored SSID.
		if (masterDetail.isOnline()) {
			masterWifiText.setText(masterDetail.getWifissid());
		} else {
			masterWifiText.setText(R.string.not_wifi);
		}
		masterNameText.setText(masterDetail.getName());
		// Only a value of 1 turns the switch on; every other value turns it off.
		if (masterDetail.getMoveDetection() == 1) {
			moveDetectionSwitch.setSelected(true);
		} else {
			moveDetectionSwitch.setSelected(false);
		}
		if (masterDetail.getUserEnterRemind() == 1) {
			userEnterRemindSwitch.setSelected(true);
		} else {
			userEnterRemindSwitch.setSelected(false);
		}

		// The defence time row is visible only while auto defence is on.
		boolean autoDenfense = masterDetail.isAutoDenfense();
		controlDefenceSwitch.setSelected(autoDenfense);
		if (autoDenfense) {
			defenceTimeLayout.setVisibility(View.VISIBLE);
		} else {
			defenceTimeLayout.setVisibility(View.GONE);
		}
		// Only the first guard time is shown. When the list is null or empty, the label keeps its
		// previous text.
		ArrayList<GuardTime> guardTimes = masterDetail.getGuardTimes();
		if (guardTimes != null && !guardTimes.isEmpty()) {
			GuardTime guardTime = guardTimes.get(0);
			String timeStr = DateUtil.getSecTime(guardTime.getStart(), guardTime.getEnd());
			controlTimeText.setText(timeStr);
		}

        // Night mode counts as on when the master has no NightMode object. Otherwise only the
        // string "1" means on, and any other value, null included, means off.
        boolean state = true;
        NightMode nightMode = masterDetail.getNightMode();
        if(nightMode  !=null){
             state = "1".equals(nightMode.getState());
            ArrayList<NightModeTime> nightModeTimes = nightMode.getNightModeTimes();
            if(nightModeTimes != null  && !nightModeTimes.isEmpty()){
                NightModeTime nightModeTime = nightModeTimes.get(0);
                String timeStr = DateUtil.getSecTime(nightModeTime.getStart(), nightModeTime.getEnd());
                nightModeTimeText.setText(timeStr);
             }

        }
        nightModeSwitch.setSelected(state);
        if(state){
            nightModeTimeLayout.setVisibility(View.VISIBLE);
        }else{
            nightModeTimeLayout.setVisibility(View.GONE);
        }
		// These visibilities are set the same way on every load, whatever the user's role.
		controlDefenceTipText.setVisibility(View.GONE);
		userEnterRemindTipText.setVisibility(View.GONE);
		skipIcon.setVisibility(View.VISIBLE);
		userEnterRemindSwitch.setVisibility(View.VISIBLE);
		controlDefenceSwitch.setVisibility(View.VISIBLE);
		skipControlTimeIcon.setVisibility(View.VISIBLE);
		// Runs last because it needs masterDetail's id to look up the cached baby entry.
		loadBabyInfo();
	}

	/**
	 * Uses the cached nickname for this master's id and goes to the network only when no cached
	 * entry exists.
	 */
	private void loadBabyInfo(){
		BabyInfoData data = AccountUtil.getCurrentBabyInfoData(masterDetail.getId());
		if(data!=null){
			babyNameText.setText(data.getNickname());
		}else{
			fetchBabyInfo();
		}
	}

	private boolean isMasterUpdating(){
		return Util.isMasterUpdateing();
	}

	private void resetMasterUpdatingTime(){
		SharedPreferencesUtil.resetMasterUpdateingTime();
	}

	/**
	 * Clears the saved update start time when no update is in progress; otherwise switches the row
	 * to the updating state.
	 */
	private void syncUpdatingState(){
		if(!isMasterUpdating()){
			resetMasterUpdatingTime();
		}else{
			refreshUpdatingTip();
		}
	}

    /**
     * The sync step runs first so a stale updating state is cleared before the result arrives. The
     * result comes back later, through updateListener, to handleMaxVersion.
     */
    private void checkMasterVersion(){
		syncUpdatingState();
        updateModel.getMasterMaxVersion();
    }
    
    /**
     * Example: module features "A", "" and "B" give "A\r\nB". "A" gets a separator because it is
     * not last, the empty one is skipped but still advances the index, and "B" is last. With
     * features "A", "B" and "" the result is "A\r\nB\r\n", because the separator depends only on
     * list position.
     */
    private void handleMaxVersion(GetMasterMaxVersionRsp rsp){
    	if(rsp!=null){
    		GetMasterMaxVersionRsp.MasterMaxData data = rsp.getData();
    		if(data!=null){
                String version = data.getVersion();
                if(!TextUtils.isEmpty(version)){
                    SharedPreferencesUtil.setMasterVersion(version);
                }
                masterVersionText.setText(getString(R.string.master_version, TextUtils.isEmpty(version)?"1.0.0.0":version));

    			List<GetMasterMaxVersionRsp.UpdateModules> needUpdateList = data.getModules();
    			if(needUpdateList!=null && !needUpdateList.isEmpty()){
    				hasUpdate = true;
    				 StringBuilder updateText = new StringBuilder();
    	             int index = 0;
    	             for (GetMasterMaxVersionRsp.UpdateModules updateModules : needUpdateList) {
    	            	 if(!TextUtils.isEmpty(updateModules.getFeature())){
    	            		 updateText.append(updateModules.getFeature());
    	            		 if(index!=needUpdateList.size()-1){
                                 updateText.append("\r\n");
                             }
    	            	 }
    	            	 index++;
    	             }
    	             updateInfo = updateText.toString();
    				// The dialog opens only for a check the user started and only while no update
    				// is running. The tip is set either way.
    				if(!isSilentCheck && !isMasterUpdating()){
    					showUpdateDialog();
    				}
    				setUpdateTip(true);

    			}else{
    				hasUpdate = false;
    				if (!isSilentCheck) {
						Toaster.show(R.string.master_need_not_update);
					}
    				// With nothing to update, the saved update start time is cleared along with
    				// the tip.
    				resetMasterUpdatingTime();
                    setUpdateTip(false);
    			}
    		}else{
                // A null data block or a null response only resets the tip; the version text keeps
                // its value.
                setUpdateTip(false);
            }
    	}else{
            setUpdateTip(false);
        }
    }

    /**
     * Keeps at most one update dialog. It returns if one is showing and cancels a stale instance
     * before building a new one. An empty updateInfo falls back to the default text. Confirm sends
     * the force-update request; the cancel button has no listener.
     */
    private void showUpdateDialog(){
    	if(updateDialog!=null && updateDialog.isShowing()){
    		return;
    	}
    	if(updateDialog!=null){
    		updateDialog.cancel();
    		updateDialog = null;
    	}
    	String dialogMsg = TextUtils.isEmpty(updateInfo) ? getString(R.string.update_default_info) : updateInfo;
    	 updateDialog = new UpdateMasterDialog(this);
         updateDialog.setMessageGravity(Gravity.LEFT);
         updateDialog.setTitle(R.string.update_pudding_title);
         updateDialog.setMessage(dialogMsg);
         updateDialog.setCancel(R.string.butn_cancel, null);
         updateDialog.setConfirm(R.string.btn_now_update, new DialogInterface.OnClickListener() {

             @Override
             public void onClick(DialogInterface dialog, int which) {
                forceUpdateMaster();
             }
         });
         updateDialog.show();
    }

    /**
     * The outcome arrives in onForceUpdateMasterSuccess or onForceUpdateMasterFailed of
     * updateListener.
     */
    private void forceUpdateMaster(){
        updateModel.forceUpdateMaxVersion();
    }

    /**
     * Shows the dot and "update" text for true, or hides the dot with "no update" text for false.
     * refreshUpdatingTip then overrides the text when an update is in progress.
     */
    private void setUpdateTip(boolean hasNew){
        if(hasNew){
            updateDotImage.setVisibility(View.VISIBLE);
            updateTipText.setText(R.string.master_update_tip);
        }else{
            updateTipText.setText(R.string.master_need_not_update);
            updateDotImage.setVisibility(View.GONE);
        }
		refreshUpdatingTip();
    }

    /**
     * Does nothing when no update is running. Otherwise the dot becomes INVISIBLE, which keeps its
     * space, unlike the GONE state used in setUpdateTip.
     */
    private void refreshUpdatingTip(){
		if(isMasterUpdating()){
			updateDotImage.setVisibility(View.INVISIBLE);
			updateTipText.setText(R.string.master_updating);
			showUpdatingVersion();
		}
	}

    private void toastUpdating(){
		if(isMasterUpdating()){
			Toaster.show(getString(R.string.master_updating));
		}
	}

	/**
	 * The version shown comes from preferences, because no new version is known while an update
	 * runs.
	 */
	private void showUpdatingVersion(){
		updateTipText.setText(R.string.master_updating);
		masterVersionText.setText(getString(R.string.master_version, SharedPreferencesUtil.getMasterVersion()));
	}


    /**
     * DialogUtil builds the confirmation using the master's name; only the confirm button starts
     * the restart.
     */
    private void showRestartMasterDialog() {
		DialogUtil.showRestartMasterDialog(SettingNomalActivity.this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				restartMaster();
			}
		}, masterDetail.getName());
	}


	/**
	 * Sends the DeviceManager/Shutdown action for this master with restart "true", timer "0" and
	 * the setSlient value "false", all passed as strings. The shared progress dialog shows before
	 * sending and hides in both callbacks.
	 */
	private void restartMaster() {
		try {
			EventAgent.onEvent("57");
			RestartMasterData data = new RestartMasterData();
			data.setMainctl(masterDetail.getId());
            data.setRestart("true");
            data.setTimer("0");
            data.setSlient("false");

			JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
			cmd.setAction("DeviceManager/Shutdown");
			cmd.setData(data);

			showProgress(R.string.restarting_master);
			apiHelper.sendMasterCmd(cmd, TAG, new Response.Listener<JuanRspData>() {
				@Override
				public void onResponse(JuanRspData data) {
					EventAgent.onEvent("58");
					Toaster.show(R.string.restart_master_sended);
					hideProgress();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError err) {
					hideProgress();
					EventAgent.onEvent("59");

					// Error mapping: -502 gives the network message. Other API codes are looked up
					// in ErrorCodeData, falling back to the generic failure text when the lookup
					// is empty. Errors that carry no ApiException also get the generic text.
					ApiException apiExp = Util.getApiException(err);
					if (apiExp != null) {
						if (-502 == apiExp.getErrorCode()) {
							Toaster.show(R.string.network_disable);
						} else {
							String errMsg = ErrorCodeData.getErrorMsg(apiExp.getErrorCode());
							if (TextUtils.isEmpty(errMsg)) {
								Toaster.show(R.string.restart_master_failed);
							} else {
								Toaster.show(errMsg);
							}
						}
					} else {
						Toaster.show(R.string.restart_master_failed);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

    /**
     * The analytics event and the delete run only when the user confirms the dialog.
     */
    private void showDeleteMasterDialog() {
		DialogUtil.showDeleteMasterDialog(SettingNomalActivity.this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EventAgent.onEvent("61");
				deleteMaster();
			}
		}, masterDetail.getName());
	}

	/**
	 * On success, the cached homepage data and the baby info for this master's id are cleared
	 * before the master is removed locally. Then the app-wide master-update broadcast goes out and
	 * all notifications are cleared.
	 */
	private void deleteMaster() {
		try {
			JuanReqData reqData = new JuanReqData();
			reqData.setMainctl(masterDetail.getId());
			showProgress(R.string.deling_master);
			apiHelper.deleteMaster(reqData, TAG, new Response.Listener<JuanRspData>() {
				@Override
				public void onResponse(JuanRspData response) {
					hideProgress();
					SharedPreferencesUtil.setStringValue(HomePageDataManager.getInstance().getHomepageSharePreKey(masterDetail.getId()), null);
					AccountUtil.setCurrentBabyInfoData(masterDetail.getId(), null);
					AccountUtil.deleteMaster(masterDetail);
					IntentUtil.sendReceiverMasterUpdate();
					NotifyUtil.clearAllNotify();
					// When no master is left, the add screen opens first. After 500 ms a local
					// finish-activity broadcast is sent and this screen finishes. With masters
					// remaining, it simply finishes.
					if (AccountUtil.getMasterCount() == 0) {
						//绑定全部删除
						IntentUtil.showPreAddPuddingActivity(SettingNomalActivity.this);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast
										(new Intent().setAction("com.minonix.pudding.action.receiver.finishActivity"));
								finish();
							}
						}, 500);

					} else {
						finish();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError err) {
					hideProgress();
					// Only -502 gets its own message; every other failure shows the generic delete
					// failure.
					ApiException apiExp = Util.getApiException(err);
					if (apiExp != null) {
						if (-502 == apiExp.getErrorCode()) {
							Toaster.show(R.string.network_disable);
							return;
						}
					}
					Toaster.show(R.string.del_master_failed);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * The old name comes from the label, not from masterDetail. Empty or whitespace-only input is
	 * rejected with a toast. Input is trimmed before comparing, so "  Den " against an old "Den"
	 * sends no request.
	 */
	private void showRenameDialog() {
		final String oldName = masterNameText.getText().toString();
		final InputDialog dialog = new InputDialog(this);
		try {
			dialog.setTitle(R.string.user_name_dialog_title);
			dialog.setHint(R.string.user_name_dialog_hint);
			dialog.setInput(oldName);
			dialog.setConfirm(R.string.butn_save, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					String newName = dialog.getInputText();
					if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(newName.trim())) {
						Toaster.show(R.string.name_can_not_null);
					} else {
						newName = newName.trim();
						if (TextUtils.equals(oldName, newName)) {
							return;
						}
						updateMasterName(newName);
					}
				}
			});
			dialog.setCancel(R.string.butn_cancel, null);
			dialog.show();
		}catch (Exception e){
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Uses its own ProgressView rather than the shared dialog. Error codes -302 and -301 show the
	 * too-short message, -2 shows update_error, -502 shows the network message, and anything else
	 * shows the generic failure.
	 */
	private void updateMasterName(final String newName) {
		try {
			if (TextUtils.isEmpty(newName)) {
				return;
			}
			EventAgent.onEvent("49");
			UpdateMasterName reqData = new UpdateMasterName();
			reqData.setMainctl(masterDetail.getId());
			reqData.setNewname(newName);
			final ProgressView progress = new ProgressView(this, R.string.updating_name);
			progress.show();
			// On success the label, the in-memory detail and the saved detail all take the new
			// name, and a master-update broadcast goes out.
			apiHelper.updateMasterRemark(reqData, TAG, new Response.Listener<JuanRspData>() {
				@Override
				public void onResponse(JuanRspData response) {
					progress.hide();
					masterNameText.setText(newName);
					masterDetail.setName(newName);
					AccountUtil.setMasterDetail(masterDetail);
					IntentUtil.sendReceiverMasterUpdate();
					EventAgent.onEvent("50");
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError err) {
					progress.hide();
					ApiException apiExp = Util.getApiException(err);
					if (apiExp != null && -502 == apiExp.getErrorCode()) {
						Toaster.show(R.string.network_disable);
						return;
					}
					if (apiExp != null) {
						int errCode = apiExp.getErrorCode();
						if (-302 == errCode || -301 == errCode) {
							Toaster.show(R.string.update_failed_for_short_two_char);
							return;
						}

						if (-2 == errCode) {
							Toaster.show(R.string.update_error);
							return;
						}

						if (-502 == errCode) {
							Toaster.show(R.string.network_disable);
							return;
						}
					}
					Toaster.show(R.string.update_failed);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * The new state comes from masterDetail, not from the switch view: a stored 1 sends 0, and any
	 * other value sends 1. The switch and masterDetail change only on success, so a failed request
	 * leaves both as they were.
	 */
	private void toggleMoveDetection() {
		try {
			final JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
			final MasterStatusSwitch statusSwitch = new MasterStatusSwitch();
			statusSwitch.setMainctl(masterDetail.getId());
			if (masterDetail.getMoveDetection() == 1) {
				statusSwitch.setStatus(0);
			} else {
				statusSwitch.setStatus(1);
			}
			cmd.setAction("VideoMaster/moveDetection");
			cmd.setData(statusSwitch);
			ProgressView progressView;
			if (statusSwitch.getStatus() == 1) {
				progressView = new ProgressView(this, R.string.move_dete_on_loading);
			} else {
				progressView = new ProgressView(this, R.string.move_dete_off_loading);
			}
			progressView.show();
			final ProgressView progress = progressView;
			apiHelper.sendMasterCmd(cmd, TAG, new Response.Listener<JuanRspData>() {
				@Override
				public void onResponse(JuanRspData response) {
					// An exception inside the success handling is only printed, not reported to
					// analytics.
					try {
						progress.hide();
						if (statusSwitch.getStatus() == 1) {
							moveDetectionSwitch.setSelected(true);
							masterDetail.setMoveDetection(1);
						} else {
							moveDetectionSwitch.setSelected(false);
							masterDetail.setMoveDetection(0);
						}
						AccountUtil.setMasterDetail(masterDetail);
						Toaster.show(R.string.send_success);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError err) {
					progress.hide();
					ApiException apiExp = Util.getApiException(err);
					if (apiExp != null) {
						if (-502 == apiExp.getErrorCode()) {
							Toaster.show(R.string.network_disable);
						} else {
							String errMsg = ErrorCodeData.getErrorMsg(apiExp.getErrorCode());
							if (TextUtils.isEmpty(errMsg)) {
								if (statusSwitch.getStatus() == 1) {
									Toaster.show(R.string.move_dete_on_failed);
								} else {
									Toaster.show(R.string.move_dete_off_failed);
								}
							} else {
								Toaster.show(errMsg);
							}
						}
					} else {
						if (statusSwitch.getStatus() == 1) {
							Toaster.show(R.string.move_dete_on_failed);
						} else {
							Toaster.show(R.string.move_dete_off_failed);
						}
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Same request-and-confirm shape as toggleMoveDetection, using the userEnterRemind action and
	 * field. On success it also logs analytics event "55" with the new state.
	 */
	private void toggleUserEnterRemind() {
		try {
			final JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
			final MasterStatusSwitch statusSwitch = new MasterStatusSwitch();
			statusSwitch.setMainctl(masterDetail.getId());
			if (masterDetail.getUserEnterRemind() == 1) {
				statusSwitch.setStatus(0);
			} else {
				statusSwitch.setStatus(1);
			}
			cmd.setAction("VideoMaster/userEnterRemind");
			cmd.setData(statusSwitch);
			ProgressView progressView;
			if (statusSwitch.getStatus() == 1) {
				progressView = new ProgressView(this, R.string.user_enter_remind_on_loading);
			} else {
				progressView = new ProgressView(this, R.string.user_enter_remind_off_loading);
			}
			progressView.show();
			final ProgressView progress = progressView;
			apiHelper.sendMasterCmd(cmd, TAG, new Response.Listener<JuanRspData>() {
				@Override
				public void onResponse(JuanRspData response) {
					try {
						progress.hide();
						if (statusSwitch.getStatus() == 1) {
							userEnterRemindSwitch.setSelected(true);
							masterDetail.setUserEnterRemind(1);
						} else {
							userEnterRemindSwitch.setSelected(false);
							masterDetail.setUserEnterRemind(0);
						}
						AccountUtil.setMasterDetail(masterDetail);
						//友盟埋点-用户到家提醒(0是关,1是开)
						Map<String, String> map = new HashMap<String, String>();
						// Gives "1" for status 1 and "0" otherwise, matching the marker comment
						// above.
						int switchState = statusSwitch.getStatus() == 1 ? 1 : 0;
						map.put("switch", switchState + "");
						EventAgent.onEvent("55", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError err) {
					err.printStackTrace();
					progress.hide();
					ApiException apiExp = Util.getApiException(err);
					if (apiExp != null) {
						if (-502 == apiExp.getErrorCode()) {
							Toaster.show(R.string.network_disable);
						} else {
							String errMsg = ErrorCodeData.getErrorMsg(apiExp.getErrorCode());
							if (TextUtils.isEmpty(errMsg)) {
								if (statusSwitch.getStatus() == 1) {
									Toaster.show(R.string.user_enter_remind_on_failed);
								} else {
									Toaster.show(R.string.user_enter_remind_off_failed);
								}
							} else {
								Toaster.show(errMsg);
							}
						}
					} else {
						if (statusSwitch.getStatus() == 1) {
							Toaster.show(R.string.user_enter_remind_on_failed);
						} else {
							Toaster.show(R.string.user_enter_remind_off_failed);
						}
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * The direction comes from the caller, which passes the opposite of the switch's current
	 * selection. The request carries only the enable flag.
	 */
	private void toggleControlDefence(final boolean enable) {
		try {
			ControlDefenceReq reqData = new ControlDefenceReq();
			reqData.setEnable(enable);
			ProgressView progressView;
			if (enable) {
				progressView = new ProgressView(this, R.string.start_control_deefencing);
			} else {
				progressView = new ProgressView(this, R.string.stop_control_deefencing);
			}
			progressView.show();
			final ProgressView progress = progressView;
			apiHelper.autoDenfense(reqData, TAG, new Response.Listener<JuanRspData>() {
				@Override
				public void onResponse(JuanRspData response) {
					progress.hide();
					controlDefenceSwitch.setSelected(enable);
					masterDetail.setAutoDenfense(enable);
					// Turning defence on shows the time row and recomputes the current defense
					// flag from the first guard time. Turning it off hides the row and clears the
					// flag.
					if (enable) {
						Toaster.show(R.string.start_control_deefence_succ);
						defenceTimeLayout.setVisibility(View.VISIBLE);
						ArrayList<GuardTime> guardTimes = masterDetail.getGuardTimes();
						updateLocalDefence(guardTimes);
					} else {
						Toaster.show(R.string.stop_control_deefence_succ);
						defenceTimeLayout.setVisibility(View.GONE);
						masterDetail.setDefense(false);
					}
					AccountUtil.setMasterDetail(masterDetail);
					//友盟埋点-自动设防(0是关,1是开)
					Map<String, String> map = new HashMap<String, String>();
					String switchState = enable ? 1 + "" : 0 + "";
					map.put("switch", switchState);
					EventAgent.onEvent("54", map);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError err) {
					// On failure the switch and masterDetail stay unchanged, because they are only
					// updated in the success path.
					progress.hide();
					ApiException apiExp = Util.getApiException(err);
					if (apiExp != null) {
						if (-502 == apiExp.getErrorCode()) {
							Toaster.show(R.string.network_disable);
							return;
						}
					}
					if (enable) {
						Toaster.show(R.string.start_control_deefence_fail);
					} else {
						Toaster.show(R.string.stop_control_deefence_fail);
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}


	/**
	 * Sets masterDetail's defense flag to whether the current time lies in the first guard range,
	 * as decided by Util.isCurrentTimeSection. With a null or empty list it logs and leaves the
	 * flag unchanged.
	 */
	private void updateLocalDefence(ArrayList<GuardTime> guardTimes){
		if(guardTimes==null || guardTimes.isEmpty()){
			MLog.loge("updateLocDefence fail, param is null");
			return;
		}
		GuardTime time = guardTimes.get(0);
		boolean openDefense = Util.isCurrentTimeSection(DateUtil.getCurrentTime(), time.getStart(),time.getEnd());
		masterDetail.setDefense(openDefense);
	}

	/**
	 * The back button only finishes the activity; no state is saved here.
	 */
	private void initTitleBar() {
		TextView titleLabel = (TextView) findViewById(R.id.title);
		titleLabel.setText(R.string.title_setting_nomal);
		titleLabel.setVisibility(View.VISIBLE);
		ImageView leftButn = (ImageView) findViewById(R.id.butn_left);
		leftButn.setImageResource(R.drawable.sel_butn_back);
		leftButn.setVisibility(View.VISIBLE);
		leftButn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Cancelling the timer here stops a pending reset TimerTask from running after the activity is
	 * gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterStateReceiver();
		cancelTouchTimer();
	}

	/**
	 * The range string from the picker is split by DateUtil into start and end. No progress view
	 * is shown. On success, the label takes the raw string, the guard times are replaced by a
	 * one-entry list, the detail is saved, and the current defense flag is recomputed.
	 */
	private void setSecurityTime(final String time){
		try {
			if(TextUtils.isEmpty(time)){
				Log.e(TAG, "setSecurityTime refused,time is null");
				return;
			}
			final String startTime = DateUtil.getStartTime(time);
			final String endTime = DateUtil.getDefEndTime(time);
			SecurityTimeReq reqData = new SecurityTimeReq();
			reqData.setStart(startTime);
			reqData.setEnd(endTime);
			apiHelper.securitytime(reqData, TAG, new Response.Listener<JuanRspData>() {
				@Override
				public void onResponse(JuanRspData response) {
					Toaster.show(R.string.update_security_time_succ);
					controlTimeText.setText(time);
					ArrayList<GuardTime> guardTimes = new ArrayList<GuardTime>();
					GuardTime guardTime = new GuardTime();
					guardTime.setStart(startTime);
					guardTime.setEnd(endTime);
					guardTimes.add(guardTime);
					masterDetail.setGuardTimes(guardTimes);
					AccountUtil.setMasterDetail(masterDetail);
					updateLocalDefence(guardTimes);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError err) {
					ApiException apiExp = Util.getApiException(err);
					if (apiExp != null && -502 == apiExp.getErrorCode()) {
						Toaster.show(R.string.network_disable);
						return;
					}
					Toaster.show(R.string.update_security_time_fail);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Dispatches every click registered in initViews and initListeners. The whole switch runs
	 * inside a try, so an exception in any branch is reported to analytics.
	 */
	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case R.id.layout_master_update:
				EventAgent.onEvent("60");
				// A click makes the next check non-silent, so its result shows toasts and may open
				// the update dialog.
				isSilentCheck = false;
				if(isMasterUpdating()){
					toastUpdating();
				}else{
					// Re-shows the "update" tip right away while the new check is still running.
					if(hasUpdate){
						setUpdateTip(true);
					}
					checkMasterVersion();
				}
				break;
			case R.id.switch_move_dete:
				toggleMoveDetection();
				break;
			case R.id.switch_user_enter_remind:
				toggleUserEnterRemind();
				break;
			case R.id.layout_net_config:
				IntentUtil.startConfigWifiSecondActivity(this, 2);
				break;
			case R.id.layout_master_name:
				showRenameDialog();
				break;
			case R.id.layout_master_info:
				IntentUtil.showInfoActivity(this);
				break;
			case R.id.layout_master_restart:
				showRestartMasterDialog();
				break;
			case R.id.layout_master_logout:
				// A manager on a master with more than one user must first pick a new manager, and
				// the transfer then deletes the binding. Everyone else goes straight to the delete
				// confirmation.
				if (AccountUtil.isManager() && AccountUtil.getUserNum() > 1) {
					showUnbindManagerDialog();
				} else {
					showDeleteMasterDialog();
				}
				break;
			case R.id.switch_control_defence:
				// The requested state is the opposite of the switch's current selection.
				boolean enable = !controlDefenceSwitch.isSelected();
				toggleControlDefence(enable);
				break;
			case R.id.layout_defence_time:
				try {
					EventAgent.onEvent("56");
					// The picker is preselected with the first guard range when one exists.
					// Confirm passes the chosen range to setSecurityTime.
					final TimePickerDialog dialog = new TimePickerDialog(this);
					ArrayList<GuardTime> guardTimes = masterDetail.getGuardTimes();
					if(guardTimes!=null && !guardTimes.isEmpty()){
						GuardTime time =guardTimes.get(0);
						String defaultCheck = DateUtil.getSecTime(time.getStart(), time.getEnd());
						dialog.setDefault(defaultCheck);
					}
					dialog.setConfirm(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInf, int id) {
							String sectionTime = dialog.getSectionTimeArea();
							setSecurityTime(sectionTime);
						}
					});
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.layout_master_version:
				IntentUtil.showSettingAboutActivity(this);
				break;

			case R.id.layout_baby:
				IntentUtil.startAddBabyInfoActivity(SettingNomalActivity.this, 2);
				break;

             case R.id.layout_master_sound:
                  IntentUtil.showSettingSoundActivity(this);
				break;
           case R.id.switch_night_mode:
                 // Same pattern as the defence switch: request the opposite of the shown state.
                 toggleNightMode(!nightModeSwitch.isSelected());
                break;
            case R.id.layout_night_mode_time:
                try {
                    // The default is set only when the NightMode object, its list and the first
                    // entry are all non-null; otherwise the picker opens without one.
                    final TimePickerDialog dialog = new TimePickerDialog(this);
                        NightMode nightMode = masterDetail.getNightMode();
                        if(nightMode != null){
                         ArrayList<NightModeTime> nightModeTimes = nightMode.getNightModeTimes();
                         if(nightModeTimes != null && !nightModeTimes.isEmpty()){
                              NightModeTime time =nightModeTimes.get(0);
                              if(time != null){
                                  String defaultCheck = DateUtil.getSecTime(time.getStart(), time.getEnd());
                                  dialog.setDefault(defaultCheck);
                              }
                         }
                        }
                    dialog.setConfirm(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInf, int id) {
                            String sectionTime = dialog.getSectionTimeArea();
                            setNightModeTime(sectionTime);
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
			}
		}catch (Exception e){
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}


	/**
	 * Confirming without a chosen user shows a toast and returns, leaving the dialog open.
	 * Otherwise the dialog is hidden and the transfer starts.
	 */
	private void showUnbindManagerDialog() {
		final UnbindManagerDialog dialog = new UnbindManagerDialog(this);
		dialog.setTitle(R.string.title_choose_manager);
		dialog.setCancel(R.string.butn_cancel, null);
		dialog.setConfirm(R.string.butn_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				User tranUser = dialog.getTranUser();
				if (tranUser == null) {
					Toaster.show(R.string.must_choose_manager);
					return;
				}
				dialog.hide();
				transferManager(tranUser);
			}
		});
		dialog.show();
	}

	/**
	 * On success deleteMaster runs straight away. Its showProgress finds the transfer dialog still
	 * showing and only changes its message. The local user list then marks the current user as
	 * non-manager and the target as manager, matched by user id, and is saved. An exception in
	 * that success handling hides the progress dialog.
	 */
	private void transferManager(final User targetUser) {
		TransManagerReq reqData = new TransManagerReq();
		reqData.setOtherid(targetUser.getUserId());
		showProgress(R.string.transing_manager);
		apiHelper.transmgr(reqData, TAG, new Response.Listener<JuanRspData>() {
			@Override
			public void onResponse(JuanRspData response) {
				try {
					Toaster.show(R.string.trans_succussed);
					deleteMaster();
					for (User user:masterDetail.getUsers()) {
						if(AccountUtil.getUserId().equals(user.getUserId())){
							user.setManager(false);
						}else if(targetUser.getUserId().equals(user.getUserId())){
							user.setManager(true);
						}
					}
					AccountUtil.setMasterDetail(masterDetail);
				}catch (Exception e){
					hideProgress();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				hideProgress();
				ApiException apiExp = Util.getApiException(err);
				if (apiExp != null && -502 == apiExp.getErrorCode()) {
					Toaster.show(R.string.network_disable);
					return;
				}
				// A -312 code shows a not-bound message and removes the target user from the local
				// list.
				if (apiExp != null && -312 == apiExp.getErrorCode()) {
					Toaster.show(R.string.trans_filed_for_not_bind);
					removeLocalUser(targetUser);
					return;
				}
				Toaster.show(R.string.trans_filed);
			}
		});
	}

	/**
	 * List.remove uses User.equals to find the entry. The list is then set back and the detail
	 * saved.
	 */
	private void removeLocalUser(User user) {
		try {
			ArrayList<User> users = masterDetail.getUsers();
			users.remove(user);
			masterDetail.setUsers(users);
			AccountUtil.setMasterDetail(masterDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * A dialog that is showing is reused and only gets the new message; otherwise a new one is
	 * built. A dialog hidden by hideProgress is not showing, so the next call replaces it.
	 */
	private void showProgress(int messageId) {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressView(this, messageId);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					progressDialog = null;
				}
			});
		}
		progressDialog.setMessage(messageId);
		displayProgress();
	}

	private void displayProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Only hides the dialog and leaves the field set; showProgress handles that case.
	 */
	private void hideProgress() {
		if (progressDialog == null) {
			return;
		}
		progressDialog.hide();
	}

	/**
	 * Unregistering first means a second call never leaves two receivers active. The receiver uses
	 * the context's registerReceiver, not LocalBroadcastManager, with nine actions.
	 */
	private void registerStateReceiver() {
		unregisterStateReceiver();
		receiver = new StateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.minonix.pudding.action.receiver.updateMasterDetail");
		filter.addAction("com.minonix.pudding.action.receiver.updateSetting");
		filter.addAction("com.minonix.pudding.action.receiver.wifiChanged");
		filter.addAction("com.minonix.pudding.action.receiver.masterOffline");
		filter.addAction("com.minonix.pudding.action.receiver.masterOnline");
		filter.addAction("com.minonix.pudding.action.receiver.autoDefenceOn");
		filter.addAction("com.minonix.pudding.action.receiver.autoDefenceOFF");
		filter.addAction("com.minonix.pudding.action.receiver.master.force_update_success");
		filter.addAction("com.minonix.pudding.action.receiver.master.force_update_failed");
		registerReceiver(receiver, filter);
	}

	/**
	 * Exceptions from unregisterReceiver are ignored, so calling this when no receiver is
	 * registered has no effect.
	 */
	private void unregisterStateReceiver() {
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Maps each registered action to a refresh of this screen. Actions without a branch, such as
	 * updateSetting, do nothing.
	 */
	class StateReceiver extends BroadcastReceiver {

		private StateReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.minonix.pudding.action.receiver.updateMasterDetail".equals(intent.getAction())) {
					// Reattaches listeners and reloads every view from the stored current master.
					initListeners();
					loadMasterData();
				} else if ("com.minonix.pudding.action.receiver.masterOffline".equals(intent.getAction())
                    || "com.minonix.pudding.action.receiver.masterOnline".equals(intent.getAction())) {
                    loadMasterData();
                } else if ("com.minonix.pudding.action.receiver.wifiChanged".equals(intent.getAction())) {
                    // Only a non-empty SSID extra replaces the shown Wi-Fi name.
                    String wifiName = intent.getStringExtra("EXTRA_WIFI_SSID");
                    if (!TextUtils.isEmpty(wifiName)) {
                        masterWifiText.setText(wifiName);
                    }
                } else if ("com.minonix.pudding.action.receiver.autoDefenceOn".equals(intent.getAction())) {
                    // Changes and saves masterDetail only; the defence switch view is not
                    // refreshed in this branch.
                    masterDetail.setAutoDenfense(true);
                    AccountUtil.setMasterDetail(masterDetail);
                } else if ("com.minonix.pudding.action.receiver.autoDefenceOFF".equals(intent.getAction())) {
                    masterDetail.setAutoDenfense(false);
                    AccountUtil.setMasterDetail(masterDetail);
                }else if("com.minonix.pudding.action.receiver.master.force_update_success".equals(intent.getAction())){
                    // Success and failure are handled the same way: clear hasUpdate and run a
                    // silent check, so the row updates without toasts or a dialog.
                    hasUpdate = false;
					isSilentCheck = true;
                    checkMasterVersion();
                }else if("com.minonix.pudding.action.receiver.master.force_update_failed".equals(intent.getAction())){
					hasUpdate = false;
					isSilentCheck = true;
                    checkMasterVersion();
                }
			} catch (Exception e) {
               e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}
	}

	/**
	 * Sends an empty JuanReqData. Only a -502 failure is shown to the user; any other error is
	 * ignored.
	 */
	private void fetchBabyInfo(){
		ApiHelper helper = ApiHelper.getInstance();
		helper.getBabyInfo(new JuanReqData(), new Response.Listener<GetBabyInfoRsp>() {
			@Override
			public void onResponse(GetBabyInfoRsp rsp) {
				handleBabyInfo(rsp);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ApiException apiExp = Util.getApiException(error);
				if (apiExp != null && -502 == apiExp.getErrorCode()) {
					Toaster.show(R.string.network_disable);
				}
			}
		});
	}

	/**
	 * Stores the first entry of a non-empty response under this master's id in the serialized map,
	 * creating the map if none was stored. A null first entry leaves the label unchanged but is
	 * still stored under the id.
	 */
	private void handleBabyInfo(GetBabyInfoRsp rsp){
		if(rsp!=null){
			List<BabyInfoData> list = rsp.getData();
			if(list!=null && list.size()>0){
			Map<String,BabyInfoData> dataMap = SerialUtil.readBabyInfoDataList();
			if(dataMap == null){
				dataMap = new HashMap<String, BabyInfoData>();
			}
			BabyInfoData data = list.get(0);
			if (data != null) {
				babyNameText.setText(data.getNickname());
			}
			dataMap.put(masterDetail.getId(), data);
				SerialUtil.writeBabyInfoDataList(dataMap);
			}
		}
	}

    /**
     * Sends type "toggle" with state "1" or "0", plus the existing time ranges when a NightMode
     * object exists. On success the switch and time row follow the new state and a night-mode
     * update broadcast goes out. Failures other than -502 show VolleyErrorHelper's message, with a
     * fallback text for the direction.
     */
    private void toggleNightMode(final boolean enable) {
        try {
            final NightModeSetReq reqData = new NightModeSetReq();
            reqData.setType("toggle");
            reqData.setState(enable ? 1 + "" : 0 + "");
            NightMode nightMode = masterDetail.getNightMode();
            if(nightMode!=null){
                reqData.setNightModeTimes(nightMode.getNightModeTimes());
            }
            ProgressView progressView;
            if (enable) {
                progressView = new ProgressView(this,R.string.start_night_modeing);
            } else {
                progressView = new ProgressView(this, R.string.stop_night_modeing);
            }
            progressView.show();
            final ProgressView progress = progressView;
            apiHelper.setNightMode(reqData, TAG, new Response.Listener<JuanRspData>() {
                @Override
                public void onResponse(JuanRspData response) {
                    progress.hide();
                    nightModeSwitch.setSelected(enable);
                    if (enable) {
                        Toaster.show(R.string.start_night_mode_succ);
                        nightModeTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toaster.show(R.string.stop_night_mode_succ);
                        nightModeTimeLayout.setVisibility(View.GONE);
                    }
                    // The new state is saved only into an existing NightMode. Without one,
                    // loadMasterData's default of "on" still applies next time.
                    NightMode nightMode = masterDetail.getNightMode();
                    if(nightMode !=null){
                        nightMode.setState(enable ? 1+"" : 0+"");
                        masterDetail.setNightMode(nightMode);
                    }
                    AccountUtil.setMasterDetail(masterDetail);
                    IntentUtil.sendReceiverNightModeUpdate();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    progress.hide();
                    ApiException apiExp = Util.getApiException(err);
                    if (apiExp != null && -502 == apiExp.getErrorCode()) {
                        Toaster.show(R.string.network_disable);
                        return;
                    }

                    String msg = enable ? getResources().getString(R.string.start_night_mode_fail)
                        :   getResources().getString(R.string.stop_night_mode_fail);
                    Toaster.show(VolleyErrorHelper.getMessage(SettingNomalActivity.this,err,msg));
                }
            });
        }catch (Exception e){
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Sends type "settime" with state forced to "1" and a single time range. No progress view is
     * shown. On success the label takes the raw string, and a NightMode is created when missing
     * before the state and range are saved and a broadcast is sent. The toasts reuse the
     * security-time strings.
     */
    private void setNightModeTime(final String time){
        try {
            if(TextUtils.isEmpty(time)){
                Log.e(TAG, "setNightModeTime refused,time is null");
                return;
            }
            String startTime = DateUtil.getStartTime(time);
            String endTime = DateUtil.getDefEndTime(time);
            final NightModeSetReq reqData = new NightModeSetReq();
            reqData.setType("settime");
            reqData.setState(1+"");
            final ArrayList<NightModeTime> nightModeTimes = new ArrayList<NightModeTime>();
            NightModeTime nightModeTime = new NightModeTime();
            nightModeTime.setStart(startTime);
            nightModeTime.setEnd(endTime);
            nightModeTimes.add(nightModeTime);
            reqData.setNightModeTimes(nightModeTimes);
            apiHelper.setNightMode(reqData, TAG, new Response.Listener<JuanRspData>() {
                @Override
                public void onResponse(JuanRspData response) {
                    Toaster.show(R.string.update_security_time_succ);
                    nightModeTimeText.setText(time);
                    NightMode nightMode = masterDetail.getNightMode();
                    if(nightMode==null){
                        nightMode = new NightMode();
                    }
                    nightMode.setState(1+"");
                    nightMode.setNightModeTimes(nightModeTimes);
                    masterDetail.setNightMode(nightMode);
                    AccountUtil.setMasterDetail(masterDetail);
                    IntentUtil.sendReceiverNightModeUpdate();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    ApiException apiExp = Util.getApiException(err);
                    if (apiExp != null && -502 == apiExp.getErrorCode()) {
                        Toaster.show(R.string.network_disable);
                        return;
                    }
                    Toaster.show(R.string.update_security_time_fail);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

}
