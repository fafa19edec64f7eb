/*
 * Drives the sound-wave step of Wi-Fi setup. The screen animates the phone into place, then lets
 * the user send the Wi-Fi name, password and user id as sound through VoiceSender. It then polls
 * the server until the device reports it is bound. A single Handler sequences the states with what
 * codes 1 to 4 (ready, success, poll and finish after binding), so most transitions are delayed
 * messages rather than direct calls. The bound device is saved through AccountUtil and the flow
 * moves on according to initFlag, while two local broadcast actions can close the screen at any
 * time.
 */
package com.minonix.pudding.configwifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nordatra.lib.voicecodec.VoiceSender;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.configwifi.helper.ConfigWifiHelper;
import com.minonix.pudding.model.GetConfigWifiResultReq;
import com.minonix.pudding.model.GetConfigWifiResultRsp;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

public class ConfigWifiFourthActivity extends BaseActivity implements View.OnClickListener{
	private View animRootLayout;
	private View animFrameView;
	private ImageView anim2Image,soundWaveImage,phoneAnimImage,gestureAnimImage,phoneImage;
	private TextView tipsText1,tipsText2;
	private TextView readyButton,nextButton,resendButton;
    private String wifiSsid,wifiPassword;
    private String userId;
    /**
     * Delay in milliseconds between VoiceSender reporting success and the success state being
     * shown.
     */
    private static int resendDelay = 1000;
	private AnimationDrawable phoneAnimDrawable,soundWaveDrawable,gestureDrawable;
	
	private FinishReceiver finishReceiver;
	/**
	 * Comes from EXTRA_INIT_FLAG, defaulting to 1. With 1, a new master record is stored and the
	 * baby-info screen follows. With 2, the existing master's SSID is updated and all config
	 * screens are closed. Other values skip both branches.
	 */
	private int initFlag = 1;

	/**
	 * Set in onDestroy. The poll error listener reads it so a late network error cannot schedule
	 * another poll.
	 */
	private boolean destroyed = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_configwifi_fourth);
        readIntentExtras();
        initViews();
        initTitleBar();
        loadUserId();
        showPrepareState();
        registerFinishReceiver();
    }
	
	/**
	 * Runs on the main thread, so the state methods it calls can touch views. Every state change
	 * after onCreate passes through here as a delayed message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showReadyState();
				break;
			case 2:
				showSuccessState();
				break;
			case 3:
				// arg1 carries the poll attempt number. The first poll comes from
				// sendEmptyMessageDelayed, so it starts at 0.
				int tryCount = msg.arg1;
				queryConfigResult(tryCount);
				break;
			case 4:
				// obj holds the master id put there by handleConfigResult.
				if(initFlag == 1){
					String masterId = (String) msg.obj;
					IntentUtil.startAddBabyInfoActivity(ConfigWifiFourthActivity.this,initFlag,masterId);
				}
				if(initFlag == 2){
					ConfigWifiHelper.getInstance().closeAllConfigNetworkActivity(ConfigWifiFourthActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Called when the slide-in animation ends, so the ready button appears 3.5 s after the phone
	 * settles.
	 */
	private void postReadyMessage(){
		 Message tempMsg = handler.obtainMessage(1);
	     handler.sendMessageDelayed(tempMsg, 3500);
	}
	
	private void postSuccessMessage(){
		Message msg = handler.obtainMessage(2);
		handler.sendMessageDelayed(msg, resendDelay);
	}
	
	private void showReadyState(){
		readyButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.GONE);
        resendButton.setVisibility(View.GONE);
		readyButton.setTextColor(getResources().getColor(R.color.white));
	    readyButton.setBackgroundResource(R.drawable.sel_btn_solid);
	    readyButton.setEnabled(true);
		tipsText1.setVisibility(View.VISIBLE);
		tipsText1.setText(getString(R.string.define_pudding_show_this_status));
		tipsText2.setVisibility(View.VISIBLE);
		tipsText2.setText(getString(R.string.click_send_sound));
		
		try {
			SpannableStringBuilder ssBuilder = new SpannableStringBuilder(tipsText2.getText().toString());
			ForegroundColorSpan fcSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));    
			// The span colors everything from the fixed offset 12 to the end of the text blue. If
			// the localized string is shorter than 12 characters, setSpan throws and the catch
			// leaves the plain text already set on the view.
			ssBuilder.setSpan(fcSpan, 12, tipsText2.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    tipsText2.setText(ssBuilder);  
		} catch (Exception e) {
			e.printStackTrace();
		}	    
	    
	}
	
	private void showSuccessState(){
		// Swaps the looping sound-wave and phone animations for the gesture animation, which keeps
		// looping until retrySend stops it.
		soundWaveDrawable.stop();
	    phoneAnimDrawable.stop();
	    gestureDrawable.start();
	    soundWaveImage.setVisibility(View.GONE);
	    phoneAnimImage.setVisibility(View.GONE);
	    gestureAnimImage.setVisibility(View.VISIBLE);
	    phoneImage.setImageResource(R.drawable.phone_gesture);
		
	    readyButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.VISIBLE);
		nextButton.setTextColor(getResources().getColor(R.color.white));
	    nextButton.setBackgroundResource(R.drawable.sel_btn_solid);
	    resendButton.setTextColor(getResources().getColor(R.color.blue));
        resendButton.setBackgroundResource(R.drawable.common_btn_enable);
	    nextButton.setEnabled(true);
        resendButton.setEnabled(true);
        tipsText1.setVisibility(View.VISIBLE);

        // Calls ViewUtil.initSize first when the stored window height is still 0, so the
        // comparison below is not made against an unset value.
        if(AppConfig.WINDOW_HEIGHT == 0) {
            ViewUtil.initSize();
        }
        // Taller screens split the message across both text views. Shorter ones put a single
        // combined message in tipsText1 and hide tipsText2.
        if(AppConfig.WINDOW_HEIGHT > 1000) {
            tipsText1.setText(getString(R.string.pudding_receice_sounded));
            tipsText2.setVisibility(View.VISIBLE);
            tipsText2.setText(getString(R.string.can_tips_receice_sound_success));
            try {
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(tipsText2.getText().toString());
                ForegroundColorSpan fcSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
                // Same fixed-offset highlighting as in showReadyState, starting at offset 21. A
                // short string leaves the text unstyled.
                ssBuilder.setSpan(fcSpan, 21, tipsText2.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipsText2.setText(ssBuilder);
            } catch (Exception e) {
                // highlighting is optional; keep the plain text
            }
        }else {
            tipsText1.setText(getString(R.string.pudding_receive_sounded_tip_success));
            tipsText2.setVisibility(View.GONE);
            try {
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(tipsText1.getText().toString());
                ForegroundColorSpan fcSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
                // Here the highlight starts at offset 57 of tipsText1's combined message.
                ssBuilder.setSpan(fcSpan, 57, tipsText1.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipsText1.setText(ssBuilder);
            } catch (Exception e) {
                // highlighting is optional; keep the plain text
            }
        }

        // Starts polling for the configuration result 5 s after the success state appears.
        postRetryMessage();
	}

    private void postRetryMessage(){
        // An empty message leaves arg1 at 0, which queryConfigResult receives as its first try
        // count.
        handler.sendEmptyMessageDelayed(3, 5000);
    }
	
	private void readIntentExtras(){
        Intent intent = getIntent(); 
        if(intent != null){
        	// The SSID and password stay null when the intent lacks them, and are passed on as-is
        	// to later screens and the sound payload.
        	initFlag = intent.getIntExtra("EXTRA_INIT_FLAG", 1);
        	wifiSsid = intent.getStringExtra("EXTRA_WIFI_SSID");
            wifiPassword = intent.getStringExtra("EXTRA_WIFI_PWD");
        }
    }
	/**
	 * Every button starts hidden and gets this activity as its click listener. The state methods
	 * decide which buttons to show.
	 */
	private void initViews(){
		animRootLayout = findViewById(R.id.anim_rl1);
        animFrameView =  findViewById(R.id.anim1); 
        anim2Image = (ImageView) findViewById(R.id.anim2);
        soundWaveImage = (ImageView) findViewById(R.id.anim3);
        soundWaveImage.setVisibility(View.GONE);
        phoneAnimImage = (ImageView) findViewById(R.id.anim4);
        gestureAnimImage = (ImageView) findViewById(R.id.anim41);
        phoneImage = (ImageView) findViewById(R.id.anim5);
        phoneAnimImage.setVisibility(View.VISIBLE);
        gestureAnimImage.setVisibility(View.GONE);
        
        tipsText1 = (TextView) findViewById(R.id.tips_tv1);
        tipsText2 = (TextView) findViewById(R.id.tips_tv2);
        tipsText1.setVisibility(View.GONE);
        tipsText2.setVisibility(View.GONE);
        
        readyButton = (TextView) findViewById(R.id.btn_ready);
        readyButton.setVisibility(View.GONE);
        nextButton = (TextView) findViewById(R.id.btn_next);
        nextButton.setVisibility(View.GONE);
        resendButton = (TextView) findViewById(R.id.butn_resend);
        resendButton.setVisibility(View.GONE);
        readyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        
        // The layout must give these images animation-list drawables, or the casts fail.
        // setOneShot(false) makes each animation loop until stop() is called.
        soundWaveDrawable = (AnimationDrawable) soundWaveImage.getDrawable();
		soundWaveDrawable.setOneShot(false);
		
		phoneAnimDrawable = (AnimationDrawable) phoneAnimImage.getDrawable();
		phoneAnimDrawable.setOneShot(false);
		
		gestureDrawable = (AnimationDrawable) gestureAnimImage.getDrawable();
		gestureDrawable.setOneShot(false);
	}
	
	private void initTitleBar(){
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(getString(R.string.click_to_send_soundwave));
		titleTv.setVisibility(View.VISIBLE);
		
		ImageView backBtn = (ImageView) findViewById(R.id.butn_left);
		backBtn.setImageResource(R.drawable.sel_butn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	private void loadUserId() {
		userId = AccountUtil.getUserId();
	}
	
	private void showPrepareState(){
		phoneAnimDrawable.start();
		// Starts the phone image 150 px above its place and slides it down over 1.5 s. Fill-after
		// keeps it at the end position.
		TranslateAnimation tranlate = new TranslateAnimation(0,0,-150,0);
		tranlate.setDuration(1500);
		tranlate.setFillAfter(true);
		tranlate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Chains the next state: the end of the slide schedules what 1, which shows the
				// ready button.
				postReadyMessage();
			}
		});
		phoneImage.startAnimation(tranlate);
		
		tipsText1.setVisibility(View.VISIBLE);
		tipsText2.setVisibility(View.VISIBLE);
		tipsText1.setText(getString(R.string.please_make_phone_close_pudding));
		tipsText2.setText(getString(R.string.give_pudding_send_sound));
		
		
		readyButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
        resendButton.setVisibility(View.GONE);
		// The ready button gets a grey, disabled look here and only becomes clickable in
		// showReadyState.
		readyButton.setTextColor(getResources().getColor(R.color.gray_disable));
	    readyButton.setBackgroundResource(R.drawable.sel_btn_disable);
	    readyButton.setEnabled(false);
	}
	
	private void showSendingState(){
		tipsText1.setVisibility(View.VISIBLE);
		tipsText2.setVisibility(View.GONE);
		tipsText1.setText(getString(R.string.sending_sounnd));
		
		soundWaveImage.setVisibility(View.VISIBLE);
		phoneImage.setImageResource(R.drawable.phone_gesture_hide);
		soundWaveDrawable.start();
		sendSoundwave();
	}
	
	private void sendSoundwave(){
		try {
            // The WAV file goes in the app's internal files directory. VoiceSender receives its
            // path along with the callback below.
            String soundFilePath = getFilesDir() + "/tmpWavFileName.wav";
            MLog.logi("ConfigWifiFourthActivity", "send soundFilePath=" + soundFilePath);
            VoiceSender sender = new VoiceSender(this, soundFilePath, new VoiceSender.SenderCallback() {
                @Override
                public void onSucceed() {
                    postSuccessMessage();
                }

                @Override
                public void onError(int code) {
                    // On a sender error the user is sent back to the third setup screen with the
                    // same flag, SSID and password.
                    IntentUtil.startConfigWifiThirdActivity(ConfigWifiFourthActivity.this,initFlag,wifiSsid,wifiPassword);
                }
            });
            // The payload is built from the SSID, password and user id, with empty strings for the
            // last two arguments.
            String pushSoundStr = ConfigWifiHelper.getInstance().generateSoundwaveStr(wifiSsid,wifiPassword, userId ,"","");
            sender.sendText(pushSoundStr);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are logged and reported to analytics, and the screen returns to the
            // ready state so the sound can be sent again.
            MobclickAgent.reportError(getApplicationContext(), e);
            soundWaveDrawable.stop();
            soundWaveImage.setVisibility(View.GONE);
            showReadyState();
        }
	}
	
	private void retrySend(){
		gestureDrawable.stop();
        phoneAnimDrawable.start();

        phoneAnimImage.setVisibility(View.VISIBLE);
        gestureAnimImage.setVisibility(View.GONE);
        readyButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
        resendButton.setVisibility(View.GONE);
		tipsText1.setVisibility(View.GONE);
		tipsText2.setVisibility(View.GONE);
		showSendingState();
        // Cancels any pending poll, so a resend does not query while the sound is replayed.
        // Polling starts again when the success state is reached.
        if(handler.hasMessages(3)) {
            handler.removeMessages(3);
        }

	}
	
	private void finishActivity(){
		finish();
	}
	
	 @Override
	    public void onBackPressed() {
		 finishActivity();
	    }

	 @Override
	    public void onClick(View v) {
	    	// The ready and resend buttons both replay the sound through retrySend.
	    	switch (v.getId()) {
	    	case R.id.btn_ready:
	    		retrySend();
	    		break;
	    	case R.id.btn_next:
	    		IntentUtil.startConfigWifiFifthActivity(ConfigWifiFourthActivity.this,initFlag,wifiSsid,wifiPassword);
	    		break;
            case R.id.butn_resend:
                retrySend();
                break;

	    	default:
	    		break;
	    	}
	    }
	 
	 @Override
	    public void onResume() {
	        super.onResume();
	        // Paired with the unregister call in onPause, so the receiver is only active while the
	        // screen is in the foreground.
	        mBaseHelper.registInvatedReceiver(ConfigWifiFourthActivity.this);
	    }
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	        mBaseHelper.unRegistInvatedReceiver(ConfigWifiFourthActivity.this);
            // Pending polls are dropped while paused. onResume does not schedule a new one; only
            // another showSuccessState does.
            if(handler.hasMessages(3)) {
                handler.removeMessages(3);
            }
	    }
	   
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Tells the poll error listener, which can still fire after destruction, not to
	        // reschedule.
	        destroyed = true;
	        // Stops the delayed messages from touching views after the screen is destroyed.
	        handler.removeCallbacksAndMessages(null);
	        ConfigWifiHelper.getInstance().releaseConfigWifiVoice();
	        unregisterFinishReceiver();
	    }
	    
		private void registerFinishReceiver(){
			finishReceiver = new FinishReceiver();
			IntentFilter intentFilter01 = new IntentFilter();
			intentFilter01.addAction("com.minonix.pudding.action.finish.all.configwork");
			intentFilter01.addAction("com.minonix.pudding.action.go.to.first_config_page");
			// Registered with LocalBroadcastManager, so only broadcasts sent through it inside
			// this process reach the receiver.
			LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter01);
		}
		
		private void unregisterFinishReceiver(){
			// The null check and reset make a second call a no-op.
			if(finishReceiver != null){
				LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
				finishReceiver = null;
			}
		}
		
		class FinishReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Both actions close only this screen. The filter already limits delivery to these
				// two actions, so the check repeats it.
				if("com.minonix.pudding.action.finish.all.configwork".equals(intent.getAction()) 
						|| "com.minonix.pudding.action.go.to.first_config_page".equals(intent.getAction()))
				{
					finishActivity();
				}
			}
		}
		
		/**
		 * Sends one result request identified by the user id. For example, tryCount 0 errors and
		 * schedules 1 after 5 s, and so on, until an error at tryCount 20 schedules nothing. That
		 * gives at most 21 requests roughly 5 s apart while errors continue.
		 */
		private void queryConfigResult(final int tryCount) {
			GetConfigWifiResultReq getConfigWifiResultReq = new GetConfigWifiResultReq();
			getConfigWifiResultReq.setFrom(userId);
			ApiHelper.getInstance().getConfigWifiResult(
					getConfigWifiResultReq,
					new Response.Listener<GetConfigWifiResultRsp>() {

					@Override
					public void onResponse(GetConfigWifiResultRsp rsp) {
						MLog.logi("ConfigWifiFourthActivity", "config wifi success...");
						// A response without data schedules no further poll, so polling ends here.
						if(rsp.getData() == null){
							return;
						}
						// Drops any poll still queued so a success is handled once.
						if (handler.hasMessages(3)) {
							handler.removeMessages(3);
						}

						handleConfigResult(rsp); 
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (destroyed) {
							return;
						}
						if(tryCount < 20) {
							MLog.logi("ConfigWifiFourthActivity", "load config wifi tryCount:" + tryCount);
							Message msg = handler.obtainMessage(3,tryCount + 1,0);
		                    handler.sendMessageDelayed(msg, 5000);
						}	        
					}
				});
	    }
		
		 private void handleConfigResult(GetConfigWifiResultRsp rsp) {
				// Calling equalsIgnoreCase on the literal means a null result counts as not
				// successful instead of throwing.
				if ("success".equalsIgnoreCase(rsp.getData().getResult())) {
					MLog.logi("ConfigWifiFourthActivity", "configNetworkSucceed isbinded:"
							+ rsp.getData().isBinded() + "  mainctl:" + rsp.getData().getMainctl() + "  mInitFlag:" + initFlag);
		            // A successful result that is not bound changes nothing and schedules nothing.
		            if(rsp.getData().isBinded()) {
		            	String masterId =  rsp.getData().getMainctl();
		            	if(initFlag == 1) {
		            		// A fresh record uses the master id as both id and name, and records
		            		// the SSID used for setup.
		            		MasterDetail masterDetail = new MasterDetail();
		            		masterDetail.setId(masterId);
		            		masterDetail.setName(masterId);
		            		masterDetail.setWifissid(wifiSsid);
		            		AccountUtil.setMasterDetail(masterDetail);
		            		AccountUtil.setCurrentMasterId(masterId);
	            			IntentUtil.sendReceiverMasterUpdate();
		            	}
		            	
		            	if(initFlag == 2) {
		            		MasterDetail masterDetail = AccountUtil.getMasterById(masterId);
							if(masterDetail != null){
								masterDetail.setWifissid(wifiSsid);
								AccountUtil.setMasterDetail(masterDetail);
							}
							// Unlike the finish actions, this goes out through
							// Context.sendBroadcast, not the local manager.
							Intent intent = new Intent("com.minonix.pudding.action.receiver.wifiChanged");
		            		intent.putExtra("EXTRA_WIFI_SSID", wifiSsid);
		            		sendBroadcast(intent);
		            	}
		            	
		            	Message msg = handler.obtainMessage(4);
			            msg.obj = masterId;
			            // Delays the navigation in what 4 by 800 ms after the account data has
			            // been updated.
			            handler.sendMessageDelayed(msg, 800);
			            
			            // A different analytics event id is recorded for initFlag 1 than for any
			            // other flag.
			            if(initFlag == 1) {
		            		EventAgent.onEvent("5");
		            	}else {
		            		EventAgent.onEvent("52");
		            	}

		            }
				}
		    }
}
