/*
 * Shared string keys and values used across the app: broadcast action names, a sensor storage key,
 * network-state labels, voice-service and device action paths, on/off flag values, and hall-sensor
 * actions and states. A service class name is built from a package name. DEVICE_SHUT_DOWN and HOST
 * are mutable statics, so a write from any code changes them for every reader in the process.
 */
package com.nordatra.baselibrary;

public class BaseConstants {
	public static final String RECEIVER_APP_SENSOR = "com.nordatra.action.RECEIVER_APP_SENSOR";
	public static final String RECEIVER_COLLECT_DATA = "com.nordatra.action.RECEIVER_COLLECT_DATA";
	//传感器数值存储键
	public static final String SENSOR_HIT_COUNT = "hitCount";
	/**
	 * Not final: this is process-wide state that other code can flip, not a constant.
	 */
	public static boolean DEVICE_SHUT_DOWN = false;
	//网络状态
	public static final String STATE_3G = "3g";
	public static final String STATE_WIFI = "wifi";
	//语音服务
	public static final String ACTION_VOICE_START_PAT = "VoiceService/voiceStartPat";
	public static final String ACTION_CHANGE_MUSIC 	  = "VoiceService/changeMusic";
	public static final String ACTION_PAT 			  = "VoiceService/pat";
	public static final String ACTION_PAT_MORE 		  = "VoiceService/patMore";
	public static final String ACTION_FACE_DETECT 	  = "DeviceManage/faceDetect";
	public static final String ACTION_STOP_MUSIC 	  = "VoiceService/stopMusic";
	public static final String KEY_USER_REMINDER 	  = "user_reminder";
	/**
	 * Reminder flags are the strings "1" and "0", so they are compared as text, not as numbers.
	 */
	public static final String VALUE_REMINDER_ON 	  = "1";
	public static final String VALUE_REMINDER_OFF	  = "0";
	public static final String KEY_DEFENCE_STATE 	  = "defenceState";
	public static final String ACTION_VOICE_END		  = "VoiceService/voiceEnd";
	public static final String ACTION_VOICE_STOP 	  = "VoiceService/voiceStop";
	public static final String ACTION_VOICE_START_SOUND  = "VoiceService/voiceStartSound";
	public static final String VALUE_DEFENCE_ON 	  	 = "1";
	public static final String VALUE_DEFENCE_OFF 	  	 = "0";
	
	//霍尔传感器
	public static final String ACTION_HALL_OPEN 	= "com.nordatra.devicemanager.HallService.open";
	public static final String ACTION_HALL_CLOSE 	= "com.nordatra.devicemanager.HallService.close";
	/**
	 * Hall state is stored as the text "true" or "false", not as a boolean.
	 */
	public static final String HALL_STATE_OPEN = "true";
	public static final String HALL_STATE_CLOSE = "false";
	public static final String HALL_STATE = "hall_state";
	
	public static final String KEY_START_CONFIG_SERVICE = "start_config_service";
	//电话录音服务是否被连接断开
	public static final String KEY_CONNEDTED = "phone_connected";
	
	public static final String APP_ANDROID_PACKNAME = "com.juan365.family";
	/**
	 * Concatenated at class init, giving the package name followed by
	 * ".service.ADBInstallResultService".
	 */
	public static final String APP_INSTALL_RESULT_SERVICE_NAME = APP_ANDROID_PACKNAME + ".service.ADBInstallResultService";

    /**
     * Not final: it starts as a literal key string and can be reassigned at runtime.
     */
    public static String HOST = "HOST_KEY";

}
