/*
 * Supports the Wi-Fi configuration flow. It raises the music stream volume and plays a bundled
 * audio asset, then restores the saved volume on release. It also asks the current master over the
 * API to start sound-wave mode, builds the '#'-separated sound-wave string, reads config-result
 * responses, and sends local broadcasts that tell config pages to finish or go back to the first
 * page. A single lazily created instance holds the audio state, so increaseConfigWifiVoice (which
 * playConfigWifiVoice calls) must run before resetConfigWifiVoice or releaseConfigWifiVoice can
 * restore the original volume.
 */
package com.minonix.pudding.configwifi.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.model.GetConfigWifiResultRsp;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanReqMasterCmdData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Util;

/**
 * 配网流程类
 */
public class ConfigWifiHelper {
	private static ConfigWifiHelper instance;

	private static final byte[] instanceLock = new byte[] {};
	/**
	 * Volatile, so a thread that sees true outside the lock also sees the fully assigned instance.
	 */
	private static volatile boolean sInitialized = false;

	private static boolean loadWifiResultEnabled = true;

	public static final int CONFIG_WIFI_MAX_HEIGHT = 1000;

	public static final String ACTION_BROADCAST_GO_TO_FIRST_CONFIG_PAGE = "com.minonix.pudding.action.go.to.first_config_page";
	public static final String ACTION_BROADCAST_FINISH_ALL_CONFIG_NETWORK = "com.minonix.pudding.action.finish.all.configwork";

	// 配网时设置的音量
	private int configVoiceVolume = 0;

	// 系统的最大音量
	private int maxVolume;

	// 系统当前音量
	private int originalVolume;

	private AudioManager audioManager;

	private MediaPlayer voicePlayer;

	private ConfigWifiHelper(){
	}

	/**
	 * Double-checked locking: the fast path skips the lock once the flag is set, and the second
	 * check inside the lock keeps two racing threads from creating two instances.
	 */
	public static ConfigWifiHelper getInstance() {
		if (sInitialized)
			return instance;
		synchronized (instanceLock) {
			if (sInitialized)
				return instance;
			instance = new ConfigWifiHelper();
			sInitialized = true;
		}
		return instance;
	}

	/**
	 * Saves the current level in originalVolume, then sets the music stream to its maximum, or to
	 * 75% truncated when Util.isNeedReducedVoice() is true (max 15 gives 11). Returns true only if
	 * reading the stream back gives that target; any exception leaves false. originalVolume is
	 * overwritten on every call, so a second call before reset stores the already raised level.
	 */
	public boolean increaseConfigWifiVoice() {
		boolean changeSucc = false;
		try {
			audioManager = (AudioManager) GlobalApplication.mApp.getSystemService(Context.AUDIO_SERVICE);
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			configVoiceVolume = (int) (maxVolume * 1.0F);
			if (Util.isNeedReducedVoice()) {
				configVoiceVolume = (int) (maxVolume * 0.75F);
			}
			// 更改系统音量
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, configVoiceVolume, 0);
			if (configVoiceVolume == audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
				changeSucc = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return changeSucc;
	}

	/**
	 * Does nothing until increaseConfigWifiVoice has obtained the AudioManager.
	 */
	public void resetConfigWifiVoice() {
		// 恢复系统音量
		if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
		}
	}

	/**
	 * Raises the volume first, then plays the asset on a new MediaPlayer. Any failure is printed
	 * and swallowed, and in that case the listener is never called. The asset descriptor is closed
	 * in finally, whether or not playback started.
	 */
	public void playConfigWifiVoice(String assetsFileName, final MyOnCompletionListener completionListener) {
		AssetFileDescriptor fd = null;
		try {
			increaseConfigWifiVoice();
			fd = GlobalApplication.mApp.getAssets().openFd(assetsFileName);
			voicePlayer = new MediaPlayer();
			voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (completionListener != null) {
						completionListener.onCompletion();
					}
				}
			});
			voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// openFd returns a region inside the packaged file, so the start offset and length
			// must be passed instead of the bare descriptor.
			voicePlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			voicePlayer.prepare();
			voicePlayer.start();
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Restores the volume before releasing the player; nulling the field makes a repeated call
	 * skip the release.
	 */
	public void releaseConfigWifiVoice(){
		resetConfigWifiVoice();
		if (voicePlayer != null){
			voicePlayer.release();
			voicePlayer = null;
		}
	}

	/**
	 * 发消息给主控，调起声波模式
	 */
	public void openMasterSoundWaveMode() {

		JuanHttpMasterCmd juanHttpMasterCmd = new JuanHttpMasterCmd();
		JuanReqMasterCmdData juanReqMasterCmd = new JuanReqMasterCmdData();
		String mainctl = AccountUtil.getCurrentMasterId();
		juanReqMasterCmd.setMainctl(mainctl);
		// The command targets the master id current at call time; both the response and the error
		// are ignored.
		juanHttpMasterCmd.setAction("VoiceServer/startSoundWaveMode");
		juanHttpMasterCmd.setData(juanReqMasterCmd);

		ApiHelper apiHelper = ApiHelper.getInstance();
		apiHelper.sendMasterCmd(juanHttpMasterCmd, new Response.Listener<JuanRspData>() {
			@Override
			public void onResponse(JuanRspData response) {

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	public interface MyOnCompletionListener {
		public void onCompletion();
	}

	public void closeLoadWifiResult() {
		ConfigWifiHelper.loadWifiResultEnabled = false;
		MLog.logi("ConfigNetworkHelper", "user close load wifi result");
	}

	/**
	 * Success needs a zero top-level result, a non-null data object, and a data result equal to
	 * "success" ignoring case.
	 */
	public boolean isConfigWifiSuccess(GetConfigWifiResultRsp resultRsp) {
		if ( resultRsp != null && resultRsp.getResult() == 0
				&& resultRsp.getData() != null
				&& "success".equalsIgnoreCase(resultRsp.getData().getResult())) {
			return true;
		}
		return false;
	}

	/**
	 * A zero result with null data returns false here and also false from isConfigWifiSuccess.
	 */
	public boolean isServerNotFindConfigResult(GetConfigWifiResultRsp resultRsp){
		if (resultRsp == null || resultRsp.getResult() != 0){
			return true;
		}
		return  false;
	}

	/**
	 * 组装生成声波字串
	 * @param ssid
	 * @param password
	 * @param eaddr
	 * @param regCode
	 * @param extra
	 * @return
	 */
	public String generateSoundwaveStr(String ssid,String password,String eaddr,String regCode,String extra){
		// Builds "v1#ssid#password#eaddr#regCode#extra". A null field leaves its slot empty but
		// keeps the separator, so positions stay fixed. Example: ssid "a#b", password null, others
		// "x","y","z" gives "v1#a\#b##x#y#z".
		StringBuilder sb = new StringBuilder();

		sb.append("v1");
		sb.append("#");

		if (ssid != null) {
			sb.append(escapeSoundwaveField(ssid));
		}
		sb.append('#');

		if (password != null) {
			sb.append(escapeSoundwaveField(password));
		}
		sb.append('#');

		if (eaddr != null) {
			sb.append(escapeSoundwaveField(eaddr));
		}
		sb.append('#');

		if (regCode != null) {
			sb.append(escapeSoundwaveField(regCode));
		}
		sb.append('#');

		if (extra != null) {
			sb.append(escapeSoundwaveField(extra));
		}

		return sb.toString();
	}

	/**
	 * Prefixes each '#' and '\' with a backslash so separators inside a field differ from field
	 * separators; "a\b" becomes "a\\b".
	 */
	private String escapeSoundwaveField(String field) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < field.length(); i++) {
			char ch = field.charAt(i);
			if (ch == '#' || ch == '\\') {
				sb.append('\\');
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * Local broadcast, delivered only to receivers registered in this app process.
	 */
	public void closeAllConfigNetworkActivity(Activity context){
		Intent intent = new Intent(ACTION_BROADCAST_FINISH_ALL_CONFIG_NETWORK);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public void stepToFirstConfigNetworkActivity(Activity context){
		Intent intent = new Intent(ACTION_BROADCAST_GO_TO_FIRST_CONFIG_PAGE);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
