/*
 * Persists app settings and flags as key-value pairs in one private SharedPreferences file named
 * by preferencesName, reached through GlobalApplication.mApp. Each typed accessor pairs a fixed
 * key constant with its own default and hands off to the generic get and set helpers at the
 * bottom, which look up the file on every call. A few keys are built at run time: family-dynamics
 * ids append an account id to their key, and master upgrade start times use the master id itself
 * as the key. Each key has to be read with the same type it was written with, since the typed
 * SharedPreferences getters throw ClassCastException on a mismatch.
 */
package com.minonix.pudding.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;

public class SharedPreferencesUtil {

	/**
	 * Name of the single preferences file used by every accessor here; changing it leaves earlier
	 * values in the old file, so all reads fall back to their defaults.
	 */
	private static String preferencesName = "common";
	
	/**
	 * These literal strings are the keys on disk; changing any of them makes previously stored
	 * data unreachable through these accessors, which then return their defaults.
	 */
	private static String lastHeartbeatCheckKey = "KEY_LAST_HEARTBEAT_CHECK";
	private static String healthScoreKey = "KEY_HEALTH_SCORE";
	private static String isHealthedKey = "KEY_IS_HEALTHED";
	private static String floatingKey = "KEY_FLOATING";
	private static String atHomeKey = "KEY_AT_HOME";
	private static String floatingXKey = "KEY_FLOATING_X";
	private static String floatingYKey = "KEY_FLOATING_Y";
	private static String masterInitDayKey = "KEY_MASTER_INIT_DAY";
	private static String playerWidthKey = "KEY_PLAYER_WIDTH";
	private static String playerHeightKey = "KEY_PLAYER_HEIGHT";
	private static String currSkillIdKey = "KEY_CURR_SKILL_ID";
	private static String downloadResKey = "KEY_DOWNLOAD_RES";
	private static String animConfigVersionCodeKey = "KEY_ANIM_CONFIG_VERSION_CODE";
	private static String animDownloadUrlKey = "KEY_ANIM_DOWNLOAD_URL";
	private static String appNeedUpdateKey = "KEY_APP_NEED_UPDATE";
	private static String animDownErrorKey = "KEY_ANIM_DOWN_ERRRO";
	private static String msgFirstIdKey = "KEY_MSG_FIRST_ID";
	private static String keyboardHeightKey = "KEY_KEYBOARD_HEIGHT";
	private static String masterVersionHasNewKey = "KEY_MASTER_VERSION_HAS_NEW";
	private static String settingShowVersionKey = "KEY_SETTING_SHOW_VERSION";
	private static String masterVersionKey = "KEY_MASTER_VERSION";
	private static String masterPlayKey = "KEY_MASTER_PLAY";
	/**
	 * Prefix only: the account id is appended on each call, so every account keeps its own latest
	 * dynamics id.
	 */
	private static String familyDynamicsFirstIdKey = "KEY_FAMILY_DYNAMICS_FIRST_ID";
	public static void setCurrSkillId(int id) {
		setIntValue(currSkillIdKey, id);
	}
	
	public static int getCurrSkillId(int defaultId) {
		return getIntValue(currSkillIdKey, defaultId);
	}
	
	public static void setPlayerWidth(int width) {
		setIntValue(playerWidthKey, width);
	}
	
	public static int getPlayerWidth(int defaultWidth) {
		return getIntValue(playerWidthKey, defaultWidth);
	}
	
	public static void setPlayerHeight(int height) {
		setIntValue(playerHeightKey, height);
	}
	
	public static int getPlayerHeight(int defaultHeight) {
		return getIntValue(playerHeightKey, defaultHeight);
	}
	
	public static void setMasterInitDay(String day) {
		setStringValue(masterInitDayKey, day);
	}
	
	public static String getMasterInitDay(String defaultDay) {
		return getStringValue(masterInitDayKey, defaultDay);
	}
	
	public static void setFloatingX(int x) {
		setIntValue(floatingXKey, x);
	}
	
	public static int getFloatingX(int defaultX) {
		return getIntValue(floatingXKey, defaultX);
	}
	
	public static void setFloatingY(int y) {
		setIntValue(floatingYKey, y);
	}
	
	public static int getFloatingY(int defaultY) {
		return getIntValue(floatingYKey, defaultY);
	}
	
	/**
	 * Stores a timestamp; the getter returns 0 when nothing has been written, so 0 also means
	 * never stored.
	 */
	public static void setLaskHeartbeat (long current) {
		 setLongValue(lastHeartbeatCheckKey, current);
	}
	
	public static long getLaskHeartbeat () {
		return getLongValue(lastHeartbeatCheckKey, 0);
	}
	
	/**
	 * Writing a score also sets the healthed flag, so isHealthed tells a stored score of 0 apart
	 * from the getter's default of 0.
	 */
	public static void setHealthScore (int score) {
		setIntValue(healthScoreKey, score);
		setBooleanValue(isHealthedKey, true);
	}
	
	public static int getHealthScore () {
		return getIntValue(healthScoreKey, 0);
	}
	
	public static void setFloating (boolean floating) {
		setBooleanValue(floatingKey, floating);
	}
	
	/**
	 * Defaults to true, so floating counts as on until setFloating(false) is stored.
	 */
	public static boolean getFloating () {
		return getBooleanValue(floatingKey, true);
	}
	
	public static void setAtHome (boolean atHome) {
		setBooleanValue(atHomeKey, atHome);
	}
	
	public static boolean isAtHome () {
		return getBooleanValue(atHomeKey, false);
	}

	/**
	 * Becomes true only through setHealthScore; no method here sets it back to false.
	 */
	public static boolean isHealthed() {
		return getBooleanValue(isHealthedKey, false);
	}
	
	public static boolean isDownloadDialogShowed() {
		return getBooleanValue(downloadResKey, false);
	}
	
	public static void setDownloadDialogShow(boolean show) {
		setBooleanValue(downloadResKey, show);
	}

	//==========================================================================================
	// 存储动画配置文件信息
	
	/**
	 * 
	 * 功能说明：存储动画配置文件的版本号
	 * 
	 * 输入参数：@param versionCode
	 * 
	 * 返回参数：void
	 */
	public static void setAnimConfigVersioncode (String versionCode) {
		// Null or empty versions are dropped and the previous value stays; if nothing was ever
		// stored, reads return "0".
		if(TextUtils.isEmpty(versionCode)) {
			return; 
		}
		setStringValue(animConfigVersionCodeKey, versionCode);
	}
	
	/**
	 * 
	 * 功能说明：获取动画配置文件版本号
	 * 
	 * 输入参数：@return
	 * 
	 * 返回参数：String
	 */
	public static String getAnimConfigVersioncode () {
		return getStringValue(animConfigVersionCodeKey, "0");
	}
	
	/**
	 * 
	 * 功能说明：存储动画配置文件的下载地址
	 * 
	 * 输入参数：@param downloadUrl
	 * 
	 * 返回参数：void
	 */
	public static void setAnimDownloadConfigUrl (String downloadUrl) {
		// A null or empty URL keeps the earlier one; if none was stored, reads return an empty
		// string.
		if(TextUtils.isEmpty(downloadUrl)) {
			return; 
		}
		setStringValue(animDownloadUrlKey, downloadUrl);
	}
	
	/**
	 * 
	 * 功能说明：获取动画配置文件下载地址
	 * 
	 * 输入参数：@return
	 * 
	 * 返回参数：String
	 */
	public static String getAnimDownloadConfigUrl() {
		return getStringValue(animDownloadUrlKey, "");
	}

	public static boolean getNeedUpdate() {
		return getBooleanValue(appNeedUpdateKey, false);
	}
	
	public static void setNeedUpdate(boolean needUpdate) {
		setBooleanValue(appNeedUpdateKey, needUpdate);
	}

	public static boolean getAnimDownError() {
		return getBooleanValue(animDownErrorKey, false);
	}

	public static void setAnimDownError(boolean animDownError) {
		setBooleanValue(animDownErrorKey, animDownError);
	}
	
	public static void setMsgFirstId(int msgId) {
		setIntValue(msgFirstIdKey, msgId);
	}
	
	public static int getMsgFirstId() {
		return getIntValue(msgFirstIdKey, 0);
	}
	
	public static void setFamilyDynamicsFirstId(String accountId, int dynamicsId) {
		// Example: accountId "42" and id 7 store 7 under KEY_FAMILY_DYNAMICS_FIRST_ID42; a null
		// accountId becomes the suffix "null" through string concatenation.
		setIntValue(familyDynamicsFirstIdKey + accountId, dynamicsId);
	}
	public static int getFamilyDynamicsFirstId(String accountId) {
		return getIntValue(familyDynamicsFirstIdKey + accountId, 0);
	}
	//键盘高度
	public static void setKeyboardHeight(int height){
		setIntValue(keyboardHeightKey, height);
	}
	//键盘高度，默认取资源中的 keyboard_height
	public static int getKeyboardHeight(){
		// The default is the keyboard_height dimension in pixels, looked up on each call, so it
		// follows the current resources until a measured height is saved.
		return getIntValue(keyboardHeightKey, GlobalApplication.mApp.getResources().getDimensionPixelSize(R.dimen.keyboard_height));
	}
	
	/**
	 * 
	 * 功能说明：设置是否有新版本
	 * 
	 * 输入参数：@param hasNew
	 * 
	 * 返回参数：void
	 */
	public static void setMasterVersionHasNew(boolean hasNew) {
		setBooleanValue(masterVersionHasNewKey, hasNew);
	}
	
	/**
	 * 
	 * 功能说明：获取当前版本是否有更新
	 * 
	 * 输入参数：@return
	 * 
	 * 返回参数：boolean
	 */
	public static boolean isMasterVersionHasNew() {
		return getBooleanValue(masterVersionHasNewKey, false);
	}
	
	/**
	 * 
	 * 功能说明：标记设置中显示版本
	 * 
	 * 返回参数：void
	 */
	public static void setSettingShowVersion() {
		// There is no way here to store false, so once marked, the flag stays true.
		setBooleanValue(settingShowVersionKey, true);
	}
	
	/**
	 * 
	 * 功能说明：获取设置中是否显示版本
	 * 
	 * 输入参数：@return
	 * 
	 * 返回参数：boolean
	 */
	public static boolean isSettingShowVersion() {
		return getBooleanValue(settingShowVersionKey, false);
	}
	
	/**
	 * 
	 * 功能说明：设置当前版本控制版
	 * 
	 * 输入参数：@param version
	 * 
	 * 返回参数：void
	 */
	public static void setMasterVersion(String version) {
		setStringValue(masterVersionKey, version);
	}
	
	/**
	 * 
	 * 功能说明：获取当前版本控制版
	 * 
	 * 输入参数：@return
	 * 
	 * 返回参数：String
	 */
	public static String getMasterVersion() {
		return getStringValue(masterVersionKey, "1.0.0.0");
	}
	
	/**
	 * 
	 * 功能说明：获取当前动画是否播放完毕
	 * 
	 * 输入参数：@return
	 * 
	 * 返回参数：boolean
	 */
	public static boolean getMasterPlay() {
		return getBooleanValue(masterPlayKey, false);
	}
	
	/**
	 * 
	 * 功能说明：设置当前动画播放完毕
	 * 
	 * 输入参数：@param play
	 * 
	 * 返回参数：void
	 */
	public static void setMasterPlay(boolean play) {
		setBooleanValue(masterPlayKey, play);
	}
	
	/**
	 * 
	 * 功能说明：存储当前主控开始升级的时刻
	 * 
	 * 输入参数：@param startTime
	 * 
	 * 返回参数：void
	 */
	public static void setMasterUpdingStartTime(long startTime) {
		// The current master id itself is the key, with no prefix, so each master keeps its own
		// start time; -1 marks that no upgrade is running.
		setLongValue(AccountUtil.getCurrentMasterId(), startTime);
	}
	
	/**
	 * 
	 * 功能说明：获取当前主控开始升级的时刻
	 * 
	 * 输入参数：@return
	 * 
	 * 返回参数：long
	 */
	public static long getMasterUpdingStartTime() {
		// Returns -1 when nothing was stored for this master, the same value the reset methods
		// write, so never-set and reset look alike.
		return getLongValue(AccountUtil.getCurrentMasterId(), -1L);
	}
	
	/**
	 * 
	 * 功能说明：清除开始升级时刻
	 * 
	 * 输入参数：
	 * 
	 * 返回参数：void
	 */
	public static void resetMasterUpdateingTime() {
		// Writes -1 instead of removing the key.
		setMasterUpdingStartTime(-1L);
	}
	
	/**
	 * 
	 * 功能说明：清除指定主控的开始升级时刻
	 * 
	 * 输入参数：@param udid
	 * 
	 * 返回参数：void
	 */
	public static void resetMasterUpdateingTime(String udid) {
		// udid is used directly as the key, so it has to be the same string that served as the key
		// when the start time was stored.
		setLongValue(udid, -1L);
	}
	
	public static boolean getBooleanValue(String key, boolean defaultValue) {
		// Each helper looks the preferences up through GlobalApplication.mApp on every call; the
		// platform caches the instance per name, so this does not reload the file each time.
		SharedPreferences sp = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}
	
	public static void setBooleanValue(String key, boolean enable) {
		SharedPreferences sp = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, enable);
		// commit writes synchronously, so the value has been written to storage by the time the
		// setter returns.
		editor.commit();
	}
	
	public static void setIntValue(String key, int value) {
		SharedPreferences sp = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int getIntValue(String key, int defaultValue) {
		SharedPreferences sp = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}
	
	public static void setLongValue(String key, long value) {
		SharedPreferences sp = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static long getLongValue(String key, long defaultValue) {
		SharedPreferences sp = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		return sp.getLong(key, defaultValue);
	}
	
	public static void setStringValue(String key, String value) {
		SharedPreferences sp = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * defaultValue is returned only when the key is absent.
	 */
	public static String getStringValue(String key, String defaultValue) {
		SharedPreferences sp = GlobalApplication.mApp.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

}
