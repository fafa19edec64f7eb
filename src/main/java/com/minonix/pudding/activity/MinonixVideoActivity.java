/*
 * Runs the live video screen for the current master device. It opens two channels, a VideoCall on
 * the room websocket and a VideoClient on the plain websocket, then posts a call to the master on
 * whichever is non-null, preferring videoCall. Library events reach onEvent, which drives the
 * loading progress and sets videoConnected at progress 90 or above. It also releases videoClient
 * when the call connects while both are open, and falls back to videoClient when videoCall fails
 * with code 1. Most buttons, the pan-head joysticks and swipes act only while videoConnected is
 * true, and each action goes to videoCall if present, else videoClient. onPause mutes and starts a
 * helper timer, and onResume restores the mute and microphone state or reloads the video if it was
 * hung up during the pause.
 */
package com.minonix.pudding.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.Base;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.BaseFragment;
import com.minonix.pudding.R;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.RotateMotor;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.BitmapUtil;
import com.minonix.pudding.util.ImageLoaderUtils;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NetworkUtil;
import com.minonix.pudding.util.MinonixVideoUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.video.VideoHelper;
import com.minonix.pudding.view.CloudController;
import com.minonix.pudding.view.CloudEngryBar;
import com.minonix.pudding.view.PuddingHandleView;
import com.minonix.pudding.view.RoundedImageView;
import com.minonix.pudding.view.VideoPlayStatusView;
import com.minonix.video.media.CallResponse;
import com.minonix.video.media.UserType;
import com.minonix.video.media.VideoAddress;
import com.minonix.video.media.VideoCall;
import com.minonix.video.media.VideoClient;
import com.minonix.video.media.VideoConfiguration;
import com.minonix.video.media.VideoCredential;
import com.minonix.video.media.VideoEventCallback;
import com.minonix.video.media.VideoEventType;
import com.minonix.video.media.VideoPeer;
import com.minonix.video.util.LogDelegate;
import com.minonix.video.util.LogFactory;
import com.minonix.video.util.Logger;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频聊天Activity
 */
public class MinonixVideoActivity extends BaseActivity implements View.OnClickListener, BaseFragment.BackHandledInterface,
        VideoHelper.VideoHeplerObserver, VideoEventCallback {

	private static final String TAG = "MinonixVideoActivity";
	/**
	 * Set through setSelectedFragment; onBackPressed offers the back key to this fragment before
	 * any other handling.
	 */
	private BaseFragment currentFragment;
	private FragmentManager fragmentManager;
	/** 加载页面（含动画）的容器 */
	private View reloadVideoView;
	/** 本地视频旋转按钮 */
	private ImageView fullscreenButton;
	/** 通话按钮 */
	private ImageView callButton;
	/** 调节音量按钮 */
	private ImageView landscapeVolumeButton;
	private ImageView volumeButton;
	private ImageView landscapeVoiceButton;
	/** 录制按钮 */
	private ImageView recordButton;
	private ImageView landscapeRecordButton;
	/** 截图按钮 */
	private ImageView snapshotButton;
	private ImageView landscapeSnapshotButton;
	/** 返回按钮（横屏切换为竖屏） */
	private View backButton;
	/** 录像时显示，提示用户正在录像 */
	private TextView recordingHint;
	private RoundedImageView snapshotThumbnail;
	/** 拍照完成后，缩略图的显示容器 */
	private View snapshotThumbnailContainer;
	// 横屏模式，录制/通话等控制布局
	private View landscapeController;
	// 竖屏模式，录制/通话等控制布局
	private View ttsContainer;
	/** 拍照完成后，缩略图的动画 */
	private View snapshotAnimLayout;
	/** 缩略图 */
	private ImageView snapshotAnimView;
	/** 远程视频小宠的显示容器 */
	private FrameLayout remoteVideoContainer;
	private PuddingHandleView puddingHandleView;
	/** 云台 */
	private CloudEngryBar portraitEnergyBar;
	private CloudEngryBar landscapeEnergyBar;
	private CloudController portraitCloudController;
	private CloudController landscapeCloudController;
	// 视频窗体
	private SurfaceView surfaceView;
	/**
	 * Set only by toggleFullscreen, not read from the configuration, so it reflects the
	 * orientation this screen last requested.
	 */
	private boolean isLandscape;
	private AudioManager audioManager;
	private MasterDetail masterDetail;
	// 录制提示的时间计时器
	private Timer recordTimer = null;
	private DateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.CHINESE);
	/** 录像动画 */
	private AnimationDrawable recordAnimation;
	/** 录像文件路径 */
	private String recordFilePath;
	/** 最后一张截图路径 */
	private String lastSnapshotPath;
	/** 视频聊天是否已经建立 */
	private boolean videoConnected;
	/** 当前是否正在录制视频 */
	private boolean isRecording;
	/** 当前是否拥有截图，如果拥有，点击缩略图显示小宠画廊 */
	private boolean hasSnapshot;
	/** 播放视频的状态显示 */
	private VideoPlayStatusView playStatusView;
	/** 视频通道 */
	private VideoCall videoCall;
	private VideoClient videoClient;
	/** 是否打开过视频聊天 */
	private boolean connectedOnce;
	/** 视频连接提示Toast是否显示 */
	private boolean connectingToastShown;
	/** 录像时长 */
	private Date recordDuration = Calendar.getInstance().getTime();
	/** 是否正在通话 */
	private boolean callEnabled;
	private AnimationDrawable callAnimation;
	private boolean initialized = false;
	private VideoHelper videoHelper;
	/**
	 * App切换到后台后视频是否已被挂断
	 */
	private boolean hangOffByPause;
	/**
	 * Read from EXTRA_LAUNCHER_FROM; exitPage skips opening the home page when it equals
	 * "LAUNCHER_FROM_FAMILY_DYNAMICS", ignoring case.
	 */
	private String launchFrom;
	/**
	 * Speaker state kept across a pause: onPause copies it from the channel before forcing mute,
	 * and onResume writes it back.
	 */
	private boolean unmuted = true;
	/**
	 * Filled by callRunnable from the channel's queryProgressPoint; getNextProgressPoint scans it
	 * and returns -1 once it is cleared to null.
	 */
	private int[] progressPoints;
	/**
	 * Posted by scheduleCall on messageHandler. It calls the current master over exactly one
	 * channel, videoCall if present, else videoClient, then reapplies the microphone state and
	 * refreshes the progress points from that channel.
	 */
	private Runnable callRunnable = new Runnable() {
		@Override
		public void run() {
			if (videoCall != null) {
				videoCall.call(new VideoPeer(AccountUtil.getCurrentMasterId()));
				videoCall.setLocalAudioEnable(callEnabled);
				progressPoints = videoCall.queryProgressPoint();
			} else if (videoClient != null) {
				videoClient.call(new VideoPeer(AccountUtil.getCurrentMasterId()));
				videoClient.setLocalAudioEnable(callEnabled);
				progressPoints = videoClient.queryProgressPoint();
			}
		}
	};
	/**
	 * Clicks inside the play status view are refused with a waiting toast until the video
	 * connects; only the tv_content child does anything after that.
	 */
	private View.OnClickListener videoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!videoConnected) {
				Toaster.show(R.string.wait_for_video_connected);
				return;
			}
			int id = v.getId();
			if (id == R.id.tv_content) {
				puddingHandleView.showCLickPlayStatus();
				EventAgent.onEvent("129");
			}
		}
	};
	/**
	 * Registered in onCreate and unregistered in onDestroy. A master-detail update reloads
	 * masterDetail and repeats the zero-volume check; a state push refreshes the play status view.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MLog.logi(TAG, "mVideoReceiver onReceive action:" + action);
			if ("com.minonix.pudding.action.receiver.updateMasterDetail".equalsIgnoreCase(action)) {
				// 主控信息更新时回调
				masterDetail = AccountUtil.getCurrentMaster();
				// 检查音量
				checkMasterVolume();
			} else if ("BROADCAST_STATE_CHANGE_PUSH_INCOMING".equals(action)) {
				playStatusView.refreshMasterStatus();
			}
		}
	};
	/**
	 * 云台转动请求是否正在进行
	 */
	private boolean rotating = false;

	// / 竖屏下的云台回调
	CloudController.OnCloudChangedListener portraitCloudListener = new CloudController.OnCloudChangedListener() {
		// Portrait joystick callbacks. While dragging, the energy bar shows how far (moveZ) and in
		// which direction the stick is; the other two callbacks hide it and send rotation
		// requests.
		@Override
		public void onCloudChanged(float moveZ, int angle) {
			// The waiting toast is shown once per connection attempt; connectingToastShown is
			// cleared when progress reaches 90 or above.
			if (!videoConnected) {
				// 视频未连接，不能操作
				if (!connectingToastShown) {
					connectingToastShown = true;
					Toaster.show(R.string.wait_for_video_connected);
				}
				return;
			}
			MLog.logi(TAG, "onCloudChanged angel:" + angle + "  distance:" + moveZ);
			portraitEnergyBar.setVisibility(View.VISIBLE);
			portraitEnergyBar.moveCloudEngryBar(moveZ, angle);
		}

		// 摇杆移到顶边，向↑动
		@Override
		public void onCloudAlwaysTurn(boolean left, int moveAngle) {
			// 不显示电量
			portraitEnergyBar.setVisibility(View.GONE);
			// The bar is hidden before the connection check so it disappears even when no request
			// is sent.
			if (!videoConnected) {
				return;
			}
			EventAgent.onEvent("26");
			MLog.logi(TAG, "onCloudAlwaysTurn angle:" + moveAngle + "  leftTurn:" + left);
			// A continuous turn sends a fixed step of 16 to the left or right; sendRotateCommand
			// ignores moveAngle in this mode.
			sendRotateCommand(moveAngle, true, left);
		}

		// 摇杆移到中间或松手
		@Override
		public void onCloudFixed(int moveAngle, boolean needStop) {
			// 不显示电量
			portraitEnergyBar.setVisibility(View.GONE);
			if (!videoConnected) {
				return;
			}
			EventAgent.onEvent("26");
			// needStop sends a stop command; otherwise the stick angle is converted and sent as a
			// single rotation to that angle.
			if (needStop) {
				stopRotate();
			} else {
				rotateCloudAngle(moveAngle);
			}
		}
	};
	// / 横屏下的云台回调
	CloudController.OnCloudChangedListener landscapeCloudListener = new CloudController.OnCloudChangedListener() {
		// Landscape mirror of the portrait listener, using landscapeEnergyBar; rotation requests
		// still convert angles through portraitCloudController.
		@Override
		public void onCloudChanged(float moveZ, int moveAngle) {
			if (!videoConnected) {
				// 视频未连接，不能操作
				if (!connectingToastShown) {
					connectingToastShown = true;
					Toaster.show(R.string.wait_for_video_connected);
				}
				return;
			}
			MLog.logi(TAG, "onCloudChanged angel:" + moveAngle + "  distance:" + moveZ);
			landscapeEnergyBar.setVisibility(View.VISIBLE);
			landscapeEnergyBar.moveCloudEngryBar(moveZ, moveAngle);
		}

		// 摇杆移到顶边，向↑动
		@Override
		public void onCloudAlwaysTurn(boolean left, int moveAngle) {
			// 不显示电量
			landscapeEnergyBar.setVisibility(View.GONE);
			if (!videoConnected) {
				return;
			}
			EventAgent.onEvent("26");
			MLog.logi(TAG, "onCloudAlwaysTurn angle:" + moveAngle + "  leftTurn:" + left);
			sendRotateCommand(moveAngle, true, left);
		}

		// 摇杆移到中间或松手
		@Override
		public void onCloudFixed(int moveAngle, boolean needStop) {
			// 不显示电量
			landscapeEnergyBar.setVisibility(View.GONE);
			if (!videoConnected) {
				return;
			}
			EventAgent.onEvent("26");
			if (needStop) {
				stopRotate();
			} else {
				rotateCloudAngle(moveAngle);
			}
		}
	};
	//  竖屏下：控制条是否可见
	private boolean controlsVisible = true;
	/**
	 * 竖屏下：左右滑动事件
	 */
	private View.OnTouchListener gestureListener = new View.OnTouchListener() {
		// Touch coordinates kept between ACTION_DOWN and ACTION_UP so a swipe can be measured when
		// the finger lifts.
		float downX = 0;
		float upX = 0;
		float downY = 0;
		float upY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				upX = event.getX();
				upY = event.getY();
				// Positive when the finger moved left. Example: down at x=300, up at x=200 gives
				// 100; with a vertical drift of 20 (under 100) it counts as a left swipe and sends
				// 15.
				float horizontalDistance = downX - upX;
				float verticalDistance = Math.abs(downY - upY);
				MLog.logi(TAG, "horizontalDistance: " + horizontalDistance + "  verticalDistance:" + verticalDistance);
				if (horizontalDistance > 50 && verticalDistance < 100) {//向左滑动，向右转
					setControlsVisibility(View.GONE);
					sendRotateAngle(15);
				} else if ((0 - horizontalDistance) > 50 && verticalDistance < 100) {//向右滑动动，向左转
					setControlsVisibility(View.GONE);
					sendRotateAngle(-15);
				} else if (playStatusView.getVisibleStatus()) {//配置的状态视图显示，隐藏状态视图
					playStatusView.hideView();
					controlsVisible = true;
				} else {//点击显示或隐藏控制条
					setControlsVisibility(controlsVisible ? View.GONE : View.VISIBLE);
					dismissHandleView();
				}
			}
			// Every event is consumed so the container keeps receiving the ACTION_UP that ends a
			// gesture.
			return true;
		}
	};
	private boolean progress30Seen;

	////////////////// lifecycle //////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventAgent.onEvent("110");
		// Intent extras are read before the view and video setup so a master switched by a
		// notification is already current when initVideo reads it.
		readIntentExtras(getIntent());
		// Keeps the display on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video1);
		registerUpdateReceiver();
		initVideo();
		showMobileTip(NetworkUtil.getNetState(getApplicationContext()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared before reloadVideo runs, because scheduleCall returns early while this flag is
		// set.
		hangOffByPause = false;
		if (!videoConnected) {//视频未连接
			// The helper reports whether its pause timer ended the video while the screen was in
			// the background.
			if (videoHelper.isPauseHangOffVideo()) {
				reloadVideo();//暂停期间视频已挂断，重新连接视频
			}
		}
		// Stops the timer that onPause started, so a quick return does not hang up the video.
		videoHelper.cancelActivityPauseTimer();
		if (videoConnected) {//视频已连接，恢复被静音的声音
			if (videoCall != null) {
				// Reapplies the speaker and microphone state that onPause saved and overrode.
				videoCall.setMute(!unmuted);
				videoCall.setLocalAudioEnable(callEnabled);
			} else if (videoClient != null) {
				videoClient.setMute(!unmuted);
				videoClient.setLocalAudioEnable(callEnabled);
			}
			setVolumeIcons(unmuted);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MLog.logi(TAG, "----------onPause-----------");
		// If this timer fires before onResume cancels it, the helper can call onPauseHangOff to
		// end the video.
		videoHelper.initActivityPauseTimer();
		if (videoConnected) {//视频是连接状态
			if (videoCall != null) {
				//静音
				unmuted = !videoCall.isMute();
				videoCall.setMute(true);
				// callEnabled itself stays true, which is what lets onResume switch the microphone
				// back on.
				if (callEnabled) {
					videoCall.setLocalAudioEnable(false);
				}
			} else if (videoClient != null) {
				// 静音
				unmuted = !videoClient.isMute();
				videoClient.setMute(true);
				if (callEnabled) {
					videoClient.setLocalAudioEnable(false);
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		MLog.logi(TAG, "----------onStop-----------");
	}

	///////////////////////////////////// init /////////////////////////////////////

	/**
	 * 初始化视频
	 */
	private void initVideo() {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		videoConnected = false;
		masterDetail = AccountUtil.getCurrentMaster();
		// The recording counter starts from zero.
		recordDuration.setTime(0);
		fragmentManager = getSupportFragmentManager();
		// The last snapshot path saved by earlier sessions decides whether the thumbnail has an
		// image and whether it is shown.
		lastSnapshotPath = SharedPreferencesUtil.getStringValue("last_snapshot_path", null);
		MinonixVideoUtil.createRecordDir();
		initViews();
		// 添加日志
		Logger.setLogFactory(new LogFactory() {
			@Override
			public LogDelegate getLogger() {
				return new LogBridge();
			}
		});
		// 显示加载状态的图标
		showLoading(null);
		// Both channels are opened before the call is scheduled; the following lines dereference
		// both, so both must be non-null here.
		openVideoCall();
		openVideoClient();
		// With no delay requested, callRunnable is still posted to messageHandler, so the call
		// starts after initVideo returns.
		scheduleCall(false);
		videoCall.setLocalAudioEnable(callEnabled);
		videoClient.setLocalAudioEnable(callEnabled);
		// Also starts the app's network service.
		IntentUtil.startNetworkService(getApplicationContext());
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		landscapeRecordButton = (ImageView) findViewById(R.id.btn_video_landscape_record);
		landscapeRecordButton.setOnClickListener(this);
		landscapeSnapshotButton = (ImageView) findViewById(R.id.btn_video_landscape_snapshot);
		landscapeSnapshotButton.setOnClickListener(this);
		landscapeVoiceButton = (ImageView) findViewById(R.id.btn_video_landscape_voice);
		landscapeVoiceButton.setOnClickListener(this);
		landscapeVolumeButton = (ImageView) findViewById(R.id.btn_video_landscape_volume);
		landscapeVolumeButton.setOnClickListener(this);
		landscapeController = findViewById(R.id.landscape_controller);
		ttsContainer = findViewById(R.id.tts_container);
		fullscreenButton = (ImageView) findViewById(R.id.btn_video_fullscreen);
		fullscreenButton.setOnClickListener(this);
		recordingHint = (TextView) findViewById(R.id.tv_video_recording_hint);
		// Clicks on the video area reach onClick, which only shows the waiting toast while
		// disconnected; the switch has no case for this id.
		findViewById(R.id.video_container).setOnClickListener(this);
		snapshotThumbnailContainer = findViewById(R.id.container_video_snapshot_thumbnail);
		snapshotThumbnail = (RoundedImageView) findViewById(R.id.btn_video_snapshot_thumbnail);
		MLog.logi(TAG, "mLastSnapShotPath: " + lastSnapshotPath);
		// 如果有截屏，点击小图，进入画廊，否则，点击没有反应
		Bitmap lastSnapshot = BitmapUtil.decodeFile(lastSnapshotPath);
		if (null != lastSnapshot) {
			snapshotThumbnail.setBitmap(lastSnapshot);
			hasSnapshot = true;
		} else {
			hasSnapshot = false;
		}
		snapshotThumbnail.setOnClickListener(this);

		snapshotAnimLayout = findViewById(R.id.layout_snapshot_anim);
		snapshotAnimView = (ImageView) findViewById(R.id.snapshot_anim);
		callButton = (ImageView) findViewById(R.id.btn_video_call);
		callButton.setOnClickListener(this);
		volumeButton = (ImageView) findViewById(R.id.btn_video_volume);
		volumeButton.setOnClickListener(this);
		recordButton = (ImageView) findViewById(R.id.btn_video_record);
		recordButton.setOnClickListener(this);
		snapshotButton = (ImageView) findViewById(R.id.btn_video_snapshot);
		snapshotButton.setOnClickListener(this);
		portraitEnergyBar = (CloudEngryBar) this.findViewById(R.id.cloudEnergyBar);
		portraitEnergyBar.setVisibility(View.GONE);
		portraitCloudController = (CloudController) this.findViewById(R.id.cloudController);
		portraitCloudController.setCloudChangedListener(portraitCloudListener);
		landscapeEnergyBar = (CloudEngryBar) this.findViewById(R.id.landCloudEnergyBar);
		landscapeEnergyBar.setVisibility(View.GONE);
		landscapeCloudController = (CloudController) this.findViewById(R.id.landCloudController);
		landscapeCloudController.setCloudChangedListener(landscapeCloudListener);
		backButton = findViewById(R.id.fragment_video_back);
		backButton.setOnClickListener(this);
		remoteVideoContainer = (FrameLayout) findViewById(R.id.remoteVideoContainer);
		// An app-owned surface is placed in the container; the library's own rendering surfaces
		// are added and removed by onVideoRendering and onVideoDismiss.
		surfaceView = new SurfaceView(this);
		remoteVideoContainer.addView(surfaceView);
		remoteVideoContainer.setBackgroundColor(Color.BLACK);
		// The same container carries swipe rotation and tap-to-toggle controls.
		remoteVideoContainer.setOnTouchListener(gestureListener);
		puddingHandleView = (PuddingHandleView) findViewById(R.id.pudding_handle);
		puddingHandleView.setFragmentManager(fragmentManager);
		ImageView processView = (ImageView) findViewById(R.id.video_loading);
		// The handle view stays disabled until progress reaches 90 or above in onEvent.
		puddingHandleView.setViewEnable(false);
		reloadVideoView = findViewById(R.id.reload_video);
		TextView videoTip = (TextView) findViewById(R.id.video_tip);
		// The helper drives the loading icon and tip text and reports back through this activity
		// as its observer.
		videoHelper = new VideoHelper(getApplicationContext(), processView, videoTip, this);
		setVolumeIcons(true);
		playStatusView = (VideoPlayStatusView) findViewById(R.id.video_play_status);
		playStatusView.setOnVideoClick(videoClickListener);
	}

	/**
	 * Portrait and landscape volume buttons are updated together so both orientations show the
	 * same state.
	 */
	private void setVolumeIcons(boolean unmuted) {
		if (unmuted) {
			volumeButton.setImageResource(R.drawable.video_volume_on);
			landscapeVolumeButton.setImageResource(R.drawable.btn_full_volume_on);
		} else {
			volumeButton.setImageResource(R.drawable.video_volume_off);
			landscapeVolumeButton.setImageResource(R.drawable.btn_full_volume_off);
		}
	}

	private void checkMasterVolume() {
		// 主控音量为0
		if (masterDetail.getVolume() == (float) 0) {
			Toaster.show(R.string.master_sound_off);
		}
	}

	/**
	 * 显示加载动画
	 */
	private void showLoading(String tip) {
		// The click listener is removed so tapping the overlay while loading does not start
		// another reload; showReloadView sets it again.
		reloadVideoView.setVisibility(View.VISIBLE);
		reloadVideoView.setOnClickListener(null);
		videoHelper.startVideoLoadingAnim(tip);
	}

	/**
	 * 清除进度点
	 */
	public void stopVideoLoadingAnim() {
		MLog.logi(TAG, "--------------stopVideoLoadingAnim-----------------");
		// Only clears the progress points; getNextProgressPoint then answers -1.
		progressPoints = null;// 不再使用

	}

	/**
	 * 显示重新加载提示
	 */
	private void showReloadView() {
		// Reuses the loading overlay views, swapping in the reload icon and text, and makes the
		// overlay clickable so onClick can call reloadVideo.
		stopVideoLoadingAnim();
		ImageView processView = (ImageView) findViewById(R.id.video_loading);
		TextView videoTip = (TextView) findViewById(R.id.video_tip);
		processView.setImageResource(R.drawable.sel_btn_reload);
		videoTip.setText(getString(R.string.reload_video));
		reloadVideoView.setVisibility(View.VISIBLE);
		reloadVideoView.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// 当前Fragment回退事件的处理
		if (currentFragment != null && currentFragment.onBackPressed()) {
			MLog.logi(TAG, "handle back press for fragment self");
		} else if (!dismissHandleView()) {
			// 横屏的情况切换为竖屏，竖屏的情况退出页面
			if (isLandscape) {
				toggleFullscreen(true);
			} else {
				exitPage();
			}
		}
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		currentFragment = selectedFragment;
	}

	/**
	 * 视频事件监听器
	 *
	 * @param eventType  事件类型
	 * @param resultCode 状态错误码
	 * @param resultMsg  结果信息
	 */
	@Override
	public void onEvent(final VideoEventType eventType, final int resultCode, final String resultMsg) {
		// Called by the video library. Branches that change views post their work with
		// runOnUiThread; the rest run on the thread that delivered the event.
		MLog.logi(TAG, "video onEvent:" + eventType + "; errocde=" + resultCode + "; reason=" + resultMsg);
		final int code = resultCode;
		switch (eventType) {
			case EVENT_VIDEO_CONNECTED:// 连接上
				// With both channels open, the first connection keeps videoCall and releases
				// videoClient, so all later actions go through videoCall.
				if (videoClient != null && videoCall != null) {
					videoClient.release();
					videoClient = null;
				}
				// Reapplies the microphone state to the channel that remains.
				if (videoCall != null) {
					videoCall.setLocalAudioEnable(callEnabled);
				} else if (videoClient != null) {
					videoClient.setLocalAudioEnable(callEnabled);
				}
				break;
			case EVENT_VIDEO_CLOSE:// 各种原因，视频关闭了
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any close marks the session disconnected, stops recording and the
						// microphone, and offers a reload.
						videoConnected = false;
						stopVideoSession();
						MLog.logi(TAG, "show showReLoading for onHangup");
						showReloadView();
						Toaster.show("视频已断开");
					}
				});
				break;
			case EVENT_VIDEO_ERROR:
				// Runs on the delivering thread, before the UI work below is posted.
				stopCallAnim();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						videoConnected = false;
						stopVideoSession();
						MLog.logi(TAG, "show showReLoading for onHangup");
						Map<String, String> map = new HashMap<String, String>();
						// The result code is sent with the event as its "index" value.
						map.put("index", code + "");
						EventAgent.onEvent("20", map);
						// Codes not handled in the chain below leave the text blank, and the
						// reload view is still shown.
						String text = "";
						// For code 1 with both channels present, the call channel is dropped and, on
						// API 16 and above, the call is retried over videoClient. The early return
						// skips the reload view and toast. Below API 16 the low-version text is
						// shown instead.
						if (1 == code) {
							text = getResources().getString(R.string.video_is_not_online);
							if (videoCall != null && videoClient != null) {

								// videoCall is nulled before release, so every later check in this
								// class routes actions to videoClient.
								VideoCall oldCall = videoCall;
								videoCall = null;

								oldCall.release();

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

									if (videoClient != null) {
										// Points videoClient at the same container that videoCall
										// rendered into before the retry.
										videoClient.setRemoteRenderer(remoteVideoContainer);
									}

									scheduleCall(false);
									return;
								} else {
									text = getResources().getString(R.string.video_low_version);
								}
							}
						} else if (2 == code) {
							text = getResources().getString(R.string.pdding_refuse_video);
						} else if (3 == code) {
							text = getResources().getString(R.string.pdding_is_not_corrent_bind);
						} else if (5 == code) {
							text = getResources().getString(R.string.pdding_is_seep);
						} else if (6 == code) {
							text = getResources().getString(R.string.it_has_connected_viedoed);
						} else if (4 == code) {
							text = getResources().getString(R.string.service_errro_not_connect_video);
						} else if (100 == code) {
							text = getResources().getString(R.string.unknow_errro_not_connect_video);
						} else if (10 == code) {
							IntentUtil.sendReceiverTokenInvalid();
							return;
						}
						showReloadView();
						Toaster.show(text);
					}
				});
				break;
			case EVENT_RECORDER_STARTED://录像开启成功
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startRecordingUi();
					}
				});
				break;
			case EVENT_RECORDER_STOPPED://录像停止
				// The thumbnail is made from the recording file on the delivering thread and
				// stored as the last snapshot before the UI work is posted.
				final String thumbnailPath = MinonixVideoUtil.createVideoThumbnail(recordFilePath);
				SharedPreferencesUtil.setStringValue("last_snapshot_path", thumbnailPath);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopRecordingUi();
						// notifyRecordSaved clears recordFilePath after it confirms the file
						// exists.
						notifyRecordSaved();
						showSnapshotThumbnail(thumbnailPath);
					}
				});
				break;
			case EVENT_CAPTURE_RESULT://截图
				// Code 1001 means the capture failed; any other code treats resultMsg as the image
				// path and waits for that file to appear.
				if (code == 1001) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toaster.show(R.string.screen_shots_failed);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toaster.show(R.string.screen_shots_success);
						}
					});
					new WaitForFileTask().execute(resultMsg);
				}
				break;
			case EVENT_VIDEO_KICKED:
				//挤账号
				IntentUtil.sendReceiverTokenInvalid();
				// Both channels are released after the invalid-token broadcast; the fields are
				// cleared.
				releaseVideoCalls();
				videoConnected = false;
				break;
			case EVENT_VIDEO_INFO://视频信息
				// Codes 0 and 2 each show a fixed message; other info codes are ignored.
				if (code == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toaster.show("вашей сети\u00a0не гладко");
						}
					});
				} else if (2 == code) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toaster.show("Пожалуйста, откройте\u00a0пудинг\u00a0речи\u00a0разрешения");
						}
					});
				}
				break;
			case EVENT_VIDEO_PROGRESS:// 进度
				MLog.logi("EVENT_VIDEO_PROGRESS, code=" + resultCode);
				// The first 30 event of an attempt only sets progress30Seen; only a second one
				// updates the bar. With both channels still open, nothing more happens; with one
				// channel left, the video is reloaded.
				if (code == 30) {
					// 第二次收到30%时才更新进度
					if (progress30Seen) {
						videoHelper.updateLoadingProgress(30);
						MLog.logi("current video loading progress 30%");

						if (videoCall != null && videoClient != null) {
							return;
						}
						reloadVideo();
					}
					progress30Seen = true;
					break;
				}
				// Any value of 90 or above counts as connected; for example, 95 completes the bar
				// at 100 just as 90 does.
				if (code >= 90) {
					MLog.logi("connected");
					// 连接成功
					if (!connectedOnce) {
						// The start time is stored once per activity; reportStatistics later sends
						// it with the end time.
						connectedOnce = true;
						SharedPreferencesUtil.setStringValue("SP_KEY_HOME_VIDEO_START", System.currentTimeMillis() + "");
					}
					EventAgent.onEvent("19");
					videoHelper.updateLoadingProgress(100);
					connectingToastShown = false;
					videoConnected = true;
					// This local value shadows the unmuted field, which is left unchanged here; it
					// only chooses the icons below.
					boolean unmuted;
					if (videoCall != null) {
						unmuted = !videoCall.isMute();
					} else if (videoClient != null) {
						unmuted = !videoClient.isMute();
					} else {
						unmuted = false;
					}
					final boolean unmutedCopy = unmuted;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On connect the overlay is hidden, the thumbnail is shown if one
							// exists, and the handle and play status views are enabled.
							reloadVideoView.setVisibility(View.GONE);
							setVolumeIcons(unmutedCopy);
							MLog.logi("current video loading progress 100%");
							if (hasSnapshot) {
								snapshotThumbnailContainer.setVisibility(View.VISIBLE);
							}
							puddingHandleView.setViewEnable(true);
							playStatusView.setCanEnable(true);
							playStatusView.showView();
							playStatusView.showChildView();
						}
					});

				} else {
					// Progress values below 90, other than 30, are passed to the loading bar as
					// they are.
					videoHelper.updateLoadingProgress(code);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onVideoRendering(long sessionId, SurfaceView surfaceView) {
		// Adds the library's rendering surface to the video container; the null check covers calls
		// made before the views are set up.
		if (remoteVideoContainer != null) {
			remoteVideoContainer.addView(surfaceView);
		}
	}

	@Override
	public void onVideoDismiss(long sessionId, SurfaceView surfaceView) {
		if (remoteVideoContainer != null) {
			remoteVideoContainer.removeView(surfaceView);
		}
	}

	/**
	 * 建立视频通道
	 */
	private void openVideoCall() {
		MLog.logi(TAG, "initMinonixLiveClient");
		// Shows the network toast and finishes when there is no network.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toaster.show(R.string.network_disable);
			finish();
		}
		if (remoteVideoContainer == null) {
			MLog.loge(TAG, "remote renderer is null,stop init video");
			return;
		}
		remoteVideoContainer.setVisibility(View.VISIBLE);

		// 初始化视频通道
		VideoConfiguration configuration = new VideoConfiguration();
		// Hardware codec acceleration is turned off and scaling on for the call channel; the
		// client channel turns off acceleration only.
		configuration.setVideoCodecHwAccelerationAvailable(false);
		configuration.setScaleXY(true);

		// The room address carries the user ID and bizType=pudding as query parameters, and the
		// credential pairs the user ID with the login token.
		videoCall = VideoCall.openConnection(configuration, MinonixVideoActivity.this,
				new VideoAddress(AppConfig.URL_WEBSOCKET_ROOM_URL + "?userId=" + AccountUtil.getUserId() + "&bizType=pudding"),
				new VideoCredential(AccountUtil.getUserId(), AccountUtil.getLoginData().getToken(), UserType.APP, "pudding"));
		videoCall.setVideoListener(this);
		videoCall.setDebug(AppConfig.DEBUGGABLE);
	}

	/**
	 * 建立talk通道
	 */
	private void openVideoClient() {
		// Returns early if a client already exists, so repeated calls never open a second one.
		if (videoClient != null) {
			return;
		}
		VideoConfiguration configuration = new VideoConfiguration();
		configuration.setVideoCodecHwAccelerationAvailable(false);
		videoClient = VideoClient.openConnection(configuration, MinonixVideoActivity.this,
				new VideoAddress(AppConfig.URL_WEBSOCKET),
				new VideoCredential(AccountUtil.getUserId(), AccountUtil.getLoginData().getToken(), UserType.APP, ""));
		videoClient.setVideoListener(this);
	}

	@Override
	public void onDestroy() {
		// Channels are released first, then the receiver is removed and statistics are sent;
		// reportStatistics reads flags that are still set at this point.
		releaseVideoCalls();
		super.onDestroy();
		MLog.logi(TAG, "----------onDestroy-----------");
		unregisterUpdateReceiver();
		reportStatistics();
		videoHelper.onDestroy();
	}

	/**
	 * Local copies are released. The fields are cleared.
	 */
	private void releaseVideoCalls() {
		VideoCall call = videoCall;
		VideoClient client = videoClient;
		videoCall = null;
		videoClient = null;
		if (call != null) {
			call.release();
		}
		if (client != null) {
			client.release();
		}
	}

	/**
	 * 打点统计
	 */
	private void reportStatistics() {
		// Each of the three durations is reported only if its flag is set, using the start time
		// saved in preferences; all three saved starts are then reset to "0".
		if (connectedOnce) {
			// 统计整个页面停留的时长
			Map<String, String> map = new HashMap<>();
			map.put("start", SharedPreferencesUtil.getStringValue("SP_KEY_HOME_VIDEO_START", ""));
			map.put("end", System.currentTimeMillis() + "");
			EventAgent.onEvent("12", map);
		}
		if (callEnabled) {
			// 统计通话时长
			Map<String, String> map = new HashMap<>();
			map.put("start", SharedPreferencesUtil.getStringValue("SP_KEY_VIDEO_SPEAK_START", ""));
			map.put("end", System.currentTimeMillis() + "");
			EventAgent.onEvent("21", map);
		}
		if (isRecording) {
			// 统计视频录制时长
			Map<String, String> map = new HashMap<>();
			map.put("start", SharedPreferencesUtil.getStringValue("SP_KEY_VIDEO_SCREENVIDEO_START", ""));
			map.put("end", System.currentTimeMillis() + "");
			EventAgent.onEvent("24", map);
		}
		SharedPreferencesUtil.setStringValue("SP_KEY_HOME_VIDEO_START", "0");
		SharedPreferencesUtil.setStringValue("SP_KEY_VIDEO_SPEAK_START", "0");
		SharedPreferencesUtil.setStringValue("SP_KEY_VIDEO_SCREENVIDEO_START", "0");
	}

	@Override
	public void onPauseHangOff() {
		// The flag is set first so any scheduleCall made during the pause returns without posting
		// a call.
		hangOffByPause = true;
		stopVideoSession();
		if (videoCall != null) {
			// Hangs up the call on videoCall if present, otherwise on videoClient.
			videoCall.hangUp();
		} else if (videoClient != null) {
			videoClient.hangUp();
		}
		MLog.logi(TAG, "视频页面onPause后停掉视频");
		videoConnected = false;
		// Clears the 30-percent marker so the next attempt starts counting again.
		progress30Seen = false;
	}

	@Override
	public void onRotateMax() {
		// Shown when the observer reports that the rotation limit was reached.
		Toast.makeText(this, R.string.rotate_nonplus, Toast.LENGTH_SHORT).show();
	}

	// ////////////////////////////////////////////////

	/**
	 * 视频连接断开时，停止连接
	 */
	private void stopVideoSession() {
		// The microphone UI is reset on the UI thread using the icons for the current orientation;
		// stopping a recording here only tells the channel, and the recording UI resets when
		// EVENT_RECORDER_STOPPED arrives.
		if (callEnabled) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isLandscape) {
						disableVoice();
					} else {
						stopCallAnim();
					}
				}
			});
		}
		if (isRecording) {
			if (videoCall != null) {
				videoCall.stopRecord();
			} else if (videoClient != null) {
				videoClient.stopRecord();
			}
		}
        // Posts a UI-thread reset of the play status view.
        resetPlayStatus();
	}

	//建立视频连接，显示视频加载动画
	private void scheduleCall(boolean immediate) {
		// Each new attempt starts with progress30Seen false.
		progress30Seen = false;
		new Throwable().printStackTrace();
		if (hangOffByPause) {
			MLog.logi(TAG, "current hang off by pause,return");
			return;
		}
		int delay = 0;
		// immediate adds a 50 ms delay, as used by onNewIntent after hanging up; otherwise the
		// delay is 0.
		if (immediate) {// 需要延迟
			delay = 50;
		}
		// 开启视频
		videoHelper.startVideoLoadingAnim(null);
		// Any pending call is removed first, so only one callRunnable is ever waiting.
		messageHandler.removeCallbacks(callRunnable);
		messageHandler.postDelayed(callRunnable, delay);
	}

	// 录像保存成功
	private void notifyRecordSaved() {
		// Only an existing file is announced to the gallery; a missing or empty path leaves
		// recordFilePath as it is.
		if (!TextUtils.isEmpty(recordFilePath) && new File(recordFilePath).exists()) {
			IntentUtil.sendRefreshGalleryBroadcast(recordFilePath);
			Toaster.show(R.string.record_save_success);
			recordFilePath = null;
		}
	}

	private void updateMediaStore(Context context, String path) {
		MLog.logi(TAG, "updateMediaStore: " + path);
		try {
			// The path is saved as the last snapshot, and a media-scanner broadcast with a file
			// URI asks the system to index it; any exception shows a toast.
			SharedPreferencesUtil.setStringValue("last_snapshot_path", path);
			// 通知系统更新
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toaster.show(getString(R.string.update_gallery_failed));
		}
	}

	/**
	 * 拍照下来的图片的缩略图有缩放效果
	 *
	 * @param path 图片路径
	 */
	private void playSnapshotAnim(final String path) {
		// Does nothing if the file is missing. Landscape uses a fixed animation set; portrait
		// computes start and end values from the loading view and the thumbnail. When the
		// animation ends, the overlay hides and the thumbnail is updated.
		try {
			File file = new File(path);
			if (!file.exists()) {
				return;
			}
			snapshotAnimLayout.setVisibility(View.VISIBLE);
			snapshotAnimLayout.bringToFront();
			snapshotAnimLayout.requestLayout();
			snapshotAnimLayout.invalidate();
			ImageLoaderUtils.displayAvatar(path, snapshotAnimView, null, null);
			snapshotAnimView.clearAnimation();
			AnimationSet scaleAnimation;
			if (isLandscape) {
				scaleAnimation = MinonixVideoUtil.getLandSnapshotAnimationSet();
			} else {
				int[] params = MinonixVideoUtil
						.getSnapshotAnimationSetParams((ImageView) findViewById(R.id.video_loading), snapshotThumbnail, isLandscape);
				scaleAnimation = MinonixVideoUtil.getSnapshotAnimationSet(params[0], params[1], params[2], params[3]);
			}

			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					snapshotAnimLayout.setVisibility(View.GONE);
					showSnapshotThumbnail(path);
				}
			});
			snapshotAnimView.startAnimation(scaleAnimation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示缩略图
	 *
	 * @param path 缩略图路径
	 */
	private void showSnapshotThumbnail(final String path) {
		// Posted to the thumbnail view so it runs on the UI thread; the image is sampled with a
		// size value of 180, and a failed decode leaves hasSnapshot and the controls unchanged.
		snapshotThumbnail.post(new Runnable() {
			@Override
			public void run() {
				Bitmap lastSnapshot = BitmapUtil.getBitmapSample(path, 180);
				if (null != lastSnapshot) {
					snapshotThumbnail.setBitmap(lastSnapshot);
					hasSnapshot = true;
					setControlsVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 打开视频通话
	 */
	private void enableVoice() {
		// Landscape version of enableCall: it turns on the microphone, unmutes the speaker, and
		// animates the landscape voice button.
		callEnabled = true;
		if (videoCall != null) {
			videoCall.setLocalAudioEnable(true);
			videoCall.setMute(false);

		} else if (videoClient != null) {
			videoClient.setLocalAudioEnable(true);
			videoClient.setMute(false);
		}
		setVolumeIcons(true);
		startVoiceAnim();
	}

	private void startVoiceAnim() {
		landscapeVoiceButton.setImageResource(R.drawable.anim_video_voice);
		AnimationDrawable animation = (AnimationDrawable) landscapeVoiceButton.getDrawable();
		animation.start();
	}

	/**
	 * 关闭视频通话
	 */
	private void disableVoice() {
		// Turns off the microphone only; the speaker state is left as it is.
		callEnabled = false;
		if (videoCall != null) {
			videoCall.setLocalAudioEnable(false);
		} else if (videoClient != null) {
			videoClient.setLocalAudioEnable(false);
		}
		progressPoints = null;// 不再使用了
		landscapeVoiceButton.setImageResource(R.drawable.bg_video_landscape_voice);
	}

	/**
	 * Portrait version: turns on the microphone, unmutes the speaker, and animates the call
	 * button.
	 */
	private void enableCall() {
		callEnabled = true;
		if (videoCall != null) {
			videoCall.setLocalAudioEnable(true);
			videoCall.setMute(false);
		} else if (videoClient != null) {
			videoClient.setLocalAudioEnable(true);
			videoClient.setMute(false);
		}
		setVolumeIcons(true);
		startCallAnim();
	}

	private void startCallAnim() {
		callButton.setImageResource(R.drawable.anim_video_call);
		// The drawable is kept so stopCallAnim can stop it later.
		callAnimation = (AnimationDrawable) callButton.getDrawable();
		callAnimation.start();
	}

	/**
	 * Besides resetting the call button, it clears callEnabled and turns off the microphone on the
	 * active channel.
	 */
	public void stopCallAnim() {
		callEnabled = false;
		if (videoCall != null) {
			videoCall.setLocalAudioEnable(false);
		} else if (videoClient != null) {
			videoClient.setLocalAudioEnable(false);
		}
		callButton.setImageResource(R.drawable.btn_tts_video_call);
		if (callAnimation != null) {
			callAnimation.stop();
		}
		progressPoints = null;// 不再使用
	}

	/**
	 * 开启录制
	 */
	private void startRecordingUi() {
		// Called when EVENT_RECORDER_STARTED arrives, not when the record button is pressed.
		recordingHint.setVisibility(View.VISIBLE);
		recordingHint.bringToFront();
		// Before KitKat, bringToFront needs an explicit relayout and redraw to take effect.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			recordingHint.requestLayout();
			recordingHint.invalidate();
		}
		// Any previous timer is cancelled so only one counts.
		if (null != recordTimer) {
			recordTimer.purge();
			recordTimer.cancel();
			recordTimer = null;
		}
		recordTimer = new Timer("record_timing_timer");
		recordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The first tick runs at once, so the counter already holds 1000 ms when it is
				// first shown; text updates are posted to the UI thread.
				recordDuration.setTime(recordDuration.getTime() + 1000);
				recordingHint.post(new Runnable() {
					@Override
					public void run() {
						recordingHint.setText(timeFormat.format(recordDuration));
					}
				});
			}
		}, 0, 1000);
		startRecordAnim();
		isRecording = true;
	}

	private void startRecordAnim() {
		// Only the portrait animation is kept in recordAnimation; stopRecordingUi resets the
		// landscape button by replacing its image.
		if (isLandscape) {
			landscapeRecordButton.setImageResource(R.drawable.anim_video_land_recording);
			AnimationDrawable animation = (AnimationDrawable) landscapeRecordButton.getDrawable();
			animation.start();
		} else {
			recordButton.setImageResource(R.drawable.anim_video_recording);
			recordAnimation = (AnimationDrawable) recordButton.getDrawable();
			recordAnimation.start();
		}
	}

	/**
	 * 结束录制
	 */
	private void stopRecordingUi() {
		// Called when EVENT_RECORDER_STOPPED arrives and when the orientation changes while not
		// recording.
		recordingHint.setVisibility(View.GONE);
		recordingHint.bringToFront();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			recordingHint.requestLayout();
			recordingHint.invalidate();
		}
		if (null != recordTimer) {
			recordTimer.purge();
			recordTimer.cancel();
			recordTimer = null;
		}
		if (isLandscape) {
			landscapeRecordButton.setImageResource(R.drawable.bg_video_landscape_record);
		} else {
			recordButton.setImageResource(R.drawable.btn_tts_video_record);
			if (null != recordAnimation) {
				recordAnimation.stop();
			}
		}
		isRecording = false;
	}

	// isLandscape 表示状态，处理相反的事
	private void toggleFullscreen(boolean isLandscape) {
		// The argument is the current orientation: true switches to portrait, false to landscape.
		// The call or voice button is restored from callEnabled; when callEnabled is false, the
		// disable path also turns off the microphone again.
		if (isLandscape) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			fullscreenButton.setImageResource(R.drawable.sel_btn_video_fullscreen);
			ttsContainer.setVisibility(View.VISIBLE);
			puddingHandleView.setVisibility(View.VISIBLE);
			this.isLandscape = false;
			if (callEnabled) {
				startCallAnim();
			} else {
				stopCallAnim();
			}
		} else {
			puddingHandleView.hideSoftInput();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			puddingHandleView.setVisibility(View.GONE);
			fullscreenButton.setImageResource(R.drawable.bg_video_landscape_resize);
			ttsContainer.setVisibility(View.GONE);
			this.isLandscape = true;
			if (callEnabled) {
				startVoiceAnim();
			} else {
				disableVoice();
			}
			// 横屏次数
			EventAgent.onEvent("34");
		}
		// The recording indicator is rebuilt for the new orientation, or both record buttons are
		// reset to idle.
		if (isRecording) {
			startRecordAnim();
		} else {
			stopRecordingUi();
		}
		setControlsVisibility(View.VISIBLE);
	}

	/**
	 * These calls change the play status view only while the video is connected.
	 */
	public void playStatusSuccess() {
		if (videoConnected) {
			playStatusView.setPlayStatus();
		}
	}

	public void stopStatusSuccess() {
		if (videoConnected) {
			playStatusView.setStopStatus();
		}
	}

	public void refreshMasterStatus() {
		playStatusView.refreshMasterStatus();
	}

	/**
	 * 重置小宠播放的状态
	 */
	private void resetPlayStatus() {
		// Runs on the UI thread, and resets the status view only when preferences say the master
		// is not playing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 主控未在播放时恢复初始状态
				if (!SharedPreferencesUtil.getMasterPlay()) {
					playStatusView.setCanEnable(false);
					playStatusView.backInitStatus();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		MLog.logi(TAG, "onClick: " + view.getId());
		// Reload and back work without a connection; every other control below first requires
		// videoConnected.
		if (view.getId() == R.id.reload_video) {
			// 点击重新加载视频
			EventAgent.onEvent("109");
			reloadVideo();
			return;
		}

		if (view.getId() == R.id.fragment_video_back) {// back
			// 横屏的情况切换为竖屏，竖屏的情况退出页面
			if (isLandscape) {
				toggleFullscreen(true);
			} else {
				exitPage();
			}
			return;
		}

		if (!videoConnected) {// 视频未连接
			Toaster.show(R.string.wait_for_video_connected);
			return;
		}
		switch (view.getId()) {
			case R.id.btn_video_call:// 通话
				// Starting the microphone also stops playStatusView's resource and records a start
				// time; stopping sends the duration event right away.
				if (!callEnabled) {
					checkMasterVolume();
					playStatusView.stopResource();
					enableCall();
					SharedPreferencesUtil.setStringValue("SP_KEY_VIDEO_SPEAK_START", System.currentTimeMillis() + "");
					EventAgent.onEvent("112");
				} else {
					stopCallAnim();
					// 统计该次通话完的时长
					Map<String, String> map = new HashMap<>();
					map.put("start", SharedPreferencesUtil.getStringValue("SP_KEY_VIDEO_SPEAK_START", ""));
					map.put("end", System.currentTimeMillis() + "");
					EventAgent.onEvent("21", map);
				}
				break;
			case R.id.btn_video_landscape_voice:// 横屏通话
				// Same toggle as the portrait call button, driving the landscape voice icon
				// instead.
				checkMasterVolume();
				if (!callEnabled) {
					checkMasterVolume();
					playStatusView.stopResource();
					enableVoice();
					SharedPreferencesUtil.setStringValue("SP_KEY_VIDEO_SPEAK_START", System.currentTimeMillis() + "");
					EventAgent.onEvent("112");
				} else {
					disableVoice();
					// 统计该次通话完的时长
					Map<String, String> map = new HashMap<>();
					map.put("start", SharedPreferencesUtil.getStringValue("SP_KEY_VIDEO_SPEAK_START", ""));
					map.put("end", System.currentTimeMillis() + "");
					EventAgent.onEvent("21", map);
				}
				break;
			case R.id.btn_video_volume:
			case R.id.btn_video_landscape_volume:
				boolean muted;
				// Reads mute from videoClient if present, else videoCall, then flips it. Example:
				// muted false gives unmuted true, the flip makes it false, and setMute(true) is
				// sent.
				if (videoClient != null) {
					muted = videoClient.isMute();
				} else {
					muted = videoCall.isMute();
				}
				unmuted = !muted;
				// 切换静音状态
				unmuted = !unmuted;
				if (videoCall != null) {
					videoCall.setMute(!unmuted);
				} else if (videoClient != null) {
					videoClient.setMute(!unmuted);
				}
				// The microphone is switched back on after the mute change while a call is active.
				if (callEnabled) {
					if (videoCall != null) {
						videoCall.setLocalAudioEnable(true);
					} else if (videoClient != null) {
						videoClient.setLocalAudioEnable(true);
					}
				}
				setVolumeIcons(unmuted);
				break;
			case R.id.btn_video_record:// 录制
			case R.id.btn_video_landscape_record:
				// The counter is reset on both start and stop. Start builds a timestamped .mp4
				// path and asks the channel to record; the UI changes only when the channel
				// reports EVENT_RECORDER_STARTED.
				recordDuration.setTime(0L);// 录制时间置0
				if (!isRecording) {
					MinonixVideoUtil.createRecordDir();
					// 视频文件路径
					recordFilePath = Base.VIDEO_RECORD_CACHE_DIR
							+ new SimpleDateFormat(getString(R.string.yyyy_mm_dd_hh_mm_ss), Locale.CHINESE).format(Calendar.getInstance().getTime()) + ".mp4";
					if (videoCall != null) {
						videoCall.recordVideo(recordFilePath);
					} else if (videoClient != null) {
						videoClient.recordVideo(recordFilePath);
					}

					// 统计录屏
					SharedPreferencesUtil.setStringValue("SP_KEY_VIDEO_SCREENVIDEO_START", System.currentTimeMillis() + "");
					EventAgent.onEvent("113");
					MLog.logi(TAG, "---------start record---------");
				} else {
					// The hint hides at once; the rest of the recording UI resets on
					// EVENT_RECORDER_STOPPED.
					recordingHint.setVisibility(View.GONE);
					if (videoCall != null) {
						videoCall.stopRecord();
					} else if (videoClient != null) {
						videoClient.stopRecord();
					}
					// 统计该次录屏完时长
					Map<String, String> map = new HashMap<>();
					map.put("start", SharedPreferencesUtil.getStringValue("SP_KEY_VIDEO_SCREENVIDEO_START", ""));
					map.put("end", System.currentTimeMillis() + "");
					EventAgent.onEvent("24", map);
					MLog.logi(TAG, "---------stop video call---------");
				}
				break;
			case R.id.btn_video_snapshot:// 快照
			case R.id.btn_video_landscape_snapshot:
				// The capture result comes back as EVENT_CAPTURE_RESULT, whose message
				// WaitForFileTask waits on as the file path.
				MinonixVideoUtil.createRecordDir();
				String path = Base.VIDEO_SNAPSHOT_CACHE_DIR
						+ new SimpleDateFormat(getString(R.string.yyyy_mm_dd_hh_mm_ss), Locale.CHINESE).format(Calendar.getInstance().getTime()) + ".jpg";
				MLog.logi(TAG, "path: " + path);
				if (videoCall != null) {
					videoCall.captureImage(path);
				} else if (videoClient != null) {
					videoClient.captureImage(path);
				}

				MLog.logi(TAG, "---------start captrue---------");
				// 截图统计
				EventAgent.onEvent("25");
				break;
			case R.id.btn_video_fullscreen:
				// Passes the current orientation, which toggleFullscreen treats as the one to
				// leave.
				toggleFullscreen(isLandscape);
				break;
			case R.id.btn_video_snapshot_thumbnail:
				// 点击缩略图，有最后一张快照，进入画廊
				IntentUtil.showPuddingGalleryActivity(this, "EXTRA_FROM_VIDEO");
				EventAgent.onEvent("27");
				break;
			default:
				break;
		}
	}

	private void exitPage() {
		// Stops the microphone, recording and play status before leaving.
		stopVideoSession();
		// 从家庭动态启动视频页面时只finish
		if (!"LAUNCHER_FROM_FAMILY_DYNAMICS".equalsIgnoreCase(launchFrom)) {
			IntentUtil.showHomePageActivity(this);
		}
		finish();
	}

	/**
	 * Polls in the background until the captured image exists, then runs the snapshot animation
	 * and the media-store update on the UI thread.
	 */
	class WaitForFileTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... paths) {
			return waitForFile(paths);
		}

		@Override
		protected void onPostExecute(String result) {
			onFileReady(result);
		}

		protected String waitForFile(String... paths) {
			String photoPath = null;
			// A null or empty argument returns null, and onFileReady then does nothing.
			if (paths != null && paths.length > 0) {
				// Lowers the worker thread's priority while polling.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				File photoFile = new File(paths[0]);
				while (!photoFile.exists()) {
					try {
						// Checks every 100 ms; an interrupt is logged and polling continues.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				photoPath = photoFile.getPath();
			}
			return photoPath;
		}

		protected void onFileReady(String path) {
			if (path != null) {
				playSnapshotAnim(path);
				updateMediaStore(MinonixVideoActivity.this, path);
			}
		}
	}

	private void reloadVideo() {
		// Refuses to reload when the base helper reports no network.
		if (mBaseHelper.isNoNetWork()) {
			Toaster.show(R.string.network_disable);
			return;
		}
		MLog.logi(TAG, "reloadVideo hideReLoading and startVideoLoadingAnim");
		showLoading(getResources().getString(R.string.reloading_video));
		scheduleCall(false);
		// Runs after the call is posted but before callRunnable executes, so the new call starts
		// with the microphone off and the speaker unmuted.
		callEnabled = false;
		unmuted = true;
		if (videoCall != null) {
			videoCall.setLocalAudioEnable(false);
			videoCall.setMute(false);
		} else if (videoClient != null) {
			videoClient.setLocalAudioEnable(false);
			videoClient.setMute(false);
		}
		setVolumeIcons(true);
	}

	private boolean dismissHandleView() {
		// Returns whether the handle view was open; if so, the keyboard is hidden and the view is
		// reset 200 ms later unless the activity is finishing.
		boolean result = puddingHandleView != null && puddingHandleView.isShow();
		if (result) {
			Util.hideInputMethod(getApplicationContext(), puddingHandleView.getInputView());
			// 延迟一会儿再返回到初始化的状态
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						puddingHandleView.backInitStatus();
					}
				}
			}, 200);
		}
		return result;
	}

	public boolean isCallEnabled() {
		return callEnabled;
	}

	public boolean isVideoConnected() {
		return videoConnected;
	}

	@Override
	public void networkOffline() {
		MLog.logi(TAG, "show showReLoading for networkOffline");
		resetPlayStatus();
	}

	@Override
	public void networkChanged(String networkMode) {
		super.networkChanged(networkMode);
		// A switch to mobile data shows the data-use toast.
		showMobileTip(networkMode);
	}

	private void showMobileTip(String networkMode) {
		if (TextUtils.equals("mobile", networkMode)) {
			// 当网络切换为流量，显示提示
			Toaster.show(R.string.video_mobil_tip);
		}
	}

	private void registerUpdateReceiver() {
		// Listens for the master-detail update and the state-change push handled by
		// updateReceiver.
		IntentFilter intentFilter = new IntentFilter("com.minonix.pudding.action.receiver.updateMasterDetail");
		intentFilter.addAction("BROADCAST_STATE_CHANGE_PUSH_INCOMING");
		registerReceiver(updateReceiver, intentFilter);
	}

	private void unregisterUpdateReceiver() {
		this.unregisterReceiver(updateReceiver);
	}

	// 转动到指定角度
	private void rotateCloudAngle(int angle) {
		sendRotateCommand(angle, false, false);
	}

	private void sendRotateCommand(int angle, boolean isAlwaysTurn, boolean turnLeft) {
		// The converted angle is used only for a single rotation; a continuous turn sends a fixed
		// -16 with "left" or 16 with "right".
		int puddingAngle = portraitCloudController.convertPhoneAngle2PuddingAngel(angle);
		RotateMotor model = new RotateMotor();
		model.setMainctl(AccountUtil.getCurrentMasterId());
		if (isAlwaysTurn) {
			if (turnLeft) {
				model.setAngle(-16);
				model.setAct2("left");
			} else {
				model.setAngle(16);
				model.setAct2("right");
			}
		} else {
			model.setAngle(puddingAngle);
		}
		sendRotateMotor(model);
	}

	// 停止转动
	private void stopRotate() {
		// A stop request carries only the master ID and the "stop" action, with no angle.
		RotateMotor model = new RotateMotor();
		model.setMainctl(AccountUtil.getCurrentMasterId());
		model.setAct2("stop");
		sendRotateMotor(model);
	}

	private void sendRotateMotor(RotateMotor model) {
		// If an earlier request is still marked in flight, a toast is shown and a forced reset is
		// queued for 3 seconds later; the new request is still sent, and the response or error
		// clears rotating.
		if (rotating) {
			resetRotatingFlag();
			Toaster.show(R.string.rotate_too_frequent);
		}
		rotating = true;
		ApiHelper.getInstance().cloudChange(model, MinonixVideoActivity.class.getSimpleName(), new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				MLog.logi(TAG, "response: " + response);
				rotating = false;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MLog.logi(TAG, "onErrorResponse: " + error.toString());
				rotating = false;
				Toaster.show(VolleyErrorHelper.getMessage(MinonixVideoActivity.this, error, getResources().getString(R.string.rotate_failed)));
			}
		});
	}

	/**
	 * 竖屏方向的滑动
	 */
	private void sendRotateAngle(int angle) {
		// Same in-flight handling as sendRotateMotor; a successful swipe rotation also queues the
		// control bar to reappear 3 seconds later.
		if (rotating) {
			resetRotatingFlag();
			Toaster.show(R.string.rotate_too_frequent);
		}
		rotating = true;
		final int puddingAngle = portraitCloudController.convertPhoneAngle2PuddingAngel(angle);
		RotateMotor model = new RotateMotor();
		model.setMainctl(AccountUtil.getCurrentMasterId());
		model.setAngle(puddingAngle);
		ApiHelper.getInstance().cloudChange(model, MinonixVideoActivity.class.getSimpleName(), new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				MLog.logi(TAG, "response: " + response);
				rotating = false;
				updateRotateAngle(puddingAngle);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MLog.logi(TAG, "onErrorResponse: " + error.toString());
				rotating = false;
				Toaster.show(VolleyErrorHelper.getMessage(MinonixVideoActivity.this, error, getResources().getString(R.string.rotate_failed)));
			}
		});
	}

	private void resetRotatingFlag() {
		// 消息2：重置转动标记
		if (messageHandler.hasMessages(2)) {
			messageHandler.removeMessages(2);
		}
		Message message = messageHandler.obtainMessage(2);
		messageHandler.sendMessageDelayed(message, 3000L);
	}

	private void updateRotateAngle(int angle) {
		// 消息1：转动完成后显示控制条
		if (messageHandler.hasMessages(1)) {
			messageHandler.removeMessages(1);
		}
		Message message = messageHandler.obtainMessage(1);
		message.obj = angle;
		messageHandler.sendMessageDelayed(message, 3000L);

	}

	/**
	 * Handles message 1 (show controls) and message 2 (clear rotating), and also runs callRunnable
	 * for scheduleCall.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					int angle = (int) msg.obj;
					setControlsVisibility(View.VISIBLE);
					break;
				case 2:
					rotating = false;
					break;
			}
		}
	};

	private void setControlsVisibility(int isConnect) {
		// The argument is a View visibility constant. Portrait shows the portrait joystick and
		// back button and applies it to the volume button, thumbnail and status view; landscape
		// hides those and applies it to the landscape controller and back button. controlsVisible
		// is true only for VISIBLE.
		if (!isLandscape) {
			volumeButton.setVisibility(isConnect);
			backButton.setVisibility(View.VISIBLE);
			portraitCloudController.setVisibility(View.VISIBLE);
			landscapeController.setVisibility(View.GONE);
			if (hasSnapshot) {
				snapshotThumbnailContainer.setVisibility(isConnect);
			}
			playStatusView.setVisibleStatus(isConnect);
		} else {
			snapshotThumbnailContainer.setVisibility(View.GONE);
			volumeButton.setVisibility(View.GONE);
			portraitCloudController.setVisibility(View.GONE);
			landscapeController.setVisibility(isConnect);
			backButton.setVisibility(isConnect);
			playStatusView.hideView();
		}
		fullscreenButton.setVisibility(isConnect);
		controlsVisible = isConnect == View.VISIBLE;
	}

	private void readIntentExtras(Intent intent) {
		if (intent != null) {
			// The current master is switched only when the intent comes from a notification and
			// names a non-empty master different from the current one.
			boolean fromNotify = intent.getBooleanExtra("EXTRA_NOTIFY_TO_VIDEO", false);
			String masterName = intent.getStringExtra("EXTRA_MASTER_ID");
			if (fromNotify && !TextUtils.isEmpty(masterName) && !TextUtils.equals(AccountUtil.getCurrentMasterId(), masterName)) {
				AccountUtil.setCurrentMasterId(masterName);
			}
			launchFrom = intent.getStringExtra("EXTRA_LAUNCHER_FROM");
		}
	}

	@Override
	public int getNextProgressPoint(int currentProgress) {
		// Returns the first point greater than currentProgress. Example: points {10, 30, 60} with
		// current 30 give 60; current 60 gives 0 because no point is greater; null points give -1.
		if (progressPoints == null) {
			return -1;
		}
		int nextPoint = 0;
		for (int i = 0; i < progressPoints.length; i++) {
			if (progressPoints[i] > currentProgress) {
				nextPoint = progressPoints[i];
				break;
			}
		}
		MLog.logi(TAG, "--------------getNextProgressPoint----------------- current=" + currentProgress + "point=" + nextPoint);
		return nextPoint;
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Reads the new extras, hangs up the active channel, and schedules a fresh call with the
		// 50 ms delay.
		super.onNewIntent(intent);
		MLog.logi(TAG, "--------------onNewIntent-----------------");
		readIntentExtras(intent);
		// 结束之前的会话
		if (videoCall != null) {
			videoCall.hangUp();
		} else if (videoClient != null) {
			videoClient.hangUp();
		}

		progress30Seen = false;
		scheduleCall(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust the music stream while the handle view's voice panel is showing,
		// otherwise the voice-call stream, and the key is consumed.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (audioManager != null) {
					// 根据当前UI界面的状态和所在的模式判断调节的是哪一个模式的音量
					if (puddingHandleView != null && puddingHandleView.isChangeVoiceShow()) {
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					} else {
						audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					}
					return true;
				}
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (audioManager != null) {
					// 根据当前UI界面的状态和所在的模式判断调节的是哪一个模式的音量
					if (puddingHandleView != null && puddingHandleView.isChangeVoiceShow()) {
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					} else {
						audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					}
					return true;
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public CallResponse onCallIncoming(String peer, boolean isVideo) {
		return null;
	}

	@Override
	public void onCallHungUp(String peer) {

	}

	@Override
	public void onCallPassively(String peer) {

	}

	@Override
	public void onCallPassivelyCancel(String peer) {

	}

	/**
	 * Maps the library's v, d, i and w levels to MLog.logi and e to MLog.loge; every overload that
	 * takes a Throwable drops the message.
	 */
	class LogBridge implements LogDelegate {
		@Override
		public void v(String tag, String msg) {
			MLog.logi(tag, msg);
		}

		@Override
		public void d(String tag, String msg) {
			MLog.logi(tag, msg);
		}

		@Override
		public void i(String tag, String msg) {
			MLog.logi(tag, msg);
		}

		@Override
		public void w(String tag, String msg) {
			MLog.logi(tag, msg);
		}

		@Override
		public void v(String tag, String msg, Throwable throwable) {

		}

		@Override
		public void d(String tag, String msg, Throwable throwable) {

		}

		@Override
		public void i(String tag, String msg, Throwable throwable) {

		}

		@Override
		public void w(String tag, String msg, Throwable throwable) {

		}

		@Override
		public void e(String tag, String msg) {
			MLog.loge(tag, msg);
		}

		@Override
		public void e(String tag, String msg, Throwable throwable) {

		}
	}

}
