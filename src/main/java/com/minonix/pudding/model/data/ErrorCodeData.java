/*
 * Maps integer error codes, as defined by the constants below, to user-facing messages taken from
 * the app's string resources. Every message is loaded into a static field once, when the class is
 * initialized, and a static block then fills one HashMap from code to message. getErrorMsg is the
 * only read path. Several constants share a value, so for those keys the put that runs last in the
 * static block decides the message, and a code with no put gets null.
 */
package com.minonix.pudding.model.data;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Needs GlobalApplication.mApp to be non-null by the time this class initializes, because every
 * message field dereferences it; an exception there surfaces as ExceptionInInitializerError, and
 * later uses of the class then fail too. Reading one of the int constants alone does not trigger
 * initialization, because Java inlines compile-time constants at their use sites.
 */
public class ErrorCodeData {
	public static final int UNKNOWN_ERROR_CODE = -1;//未知错误
	public static final int DB_NOT_CONNECT_CODE = -2;//数据库连接失败
	/**
	 * Same value -2 as DB_NOT_CONNECT_CODE, so the two share one map key, and the later put leaves
	 * getErrorMsg(-2) returning DB_NOT_CONNECT_MSG.
	 */
	public static final int SERVER_WENT_WRONG_CODE = -2;//服务器出现异常
	public static final int SERVER_WENT_WRONG_CODE_OTHER = 500;//服务器出现异常
	public static final int PHONE_NOT_REGISTED_CODE = -110;//该手机号没有注册
	public static final int PHONE_TYPE_ERROR_CODE = -12;//手机号类型错误
	public static final int CHECK_PARAM_FAIL_CODE = -12;//参数校验失败
	public static final int PHONE_REGISTED_CODE = -115;//手机号已经存在
	public static final int UPDATE_DB_FAIL_CODE = -135;
	public static final int USER_IS_AREADY_BINDED_CODE = -214;//用户已绑定
	public static final int TOKEN_IS_INVALIDATE_OR_TIMEOUT_CODE = -102;//用户token失效或者超时
	public static final int VALID_TIMEOUT_OR_NOTRIGHT_CODE = -30;//验证码超时或者不正确
	public static final int AREADY_ALLOWED_OR_DENY_BIND_CODE = -216;//已同意或拒绝绑定
	public static final int DATABASE_HANDLE_FAILED_CODE = -3;//操作数据库失败
	public static final int DB_NOT_HAVE_DATA_CODE = -5;//数据库没有该用户的信息
	public static final int UPDATE_NOT_NEED = -4;//初始化时，已经是最新的数据
	public static final int SUCCESS_CODE = 0;//成功状态码
	public static final int NOT_HAVE_MORE_DATA_CODE = -1000;//没有更多数据
	
	public static final int SEND_SMS_FAILED_CODE = -40;//发送短信失败
	public static final int USER_NOT_BIND_WITH_MC_CODE = -312;//用户未和该宠物机绑定或者已被解绑
	
	public static final int DEVICE_CODE_NOT_EXIST_CODE = -215;//设备识别码不存在
	public static final int SOME_ONE_HAD_INVITED_HIM_IN_DAY_CODE = -212;//你已邀请他
	public static final int ALEADY_BIND_MAINCTRL_CODE = -314;//您已经绑定过主控机
	public static final int THIS_MSG_HAS_HANDLED_CODE = -319;//该申请已经处理
	public static final int INVITE_FAILED_CODE = -213;
	public static final int PHONE_PWD_NOT_MATCH_CODE = -111;
	public static final int OTHER_NOT_BIND_THIS_DEVICE_CODE = -210;
	public static final int YOU_NOT_REMOVE_AUTHORITY_CODE = -211;
	public static final int LOCATOR_PROCESSING_COMMAND_CODE = -230;
	public static final int PHONE_IS_NOT_CHANGED_CODE = -136;
	public static final int SETTING_MODE_NOT_EXISTS_CODE = -250;
	public static final int LEAST_TWO_CHAR_CODE_1 = -135;
	public static final int LEAST_TWO_CHAR_CODE = -302;
	public static final int DEVICE_NOT_BIND_MC_CODE = -303;
	public static final int INVALIDATE_QR_INFO_CODE = -364;
	public static final int MC_NOT_FOUND_CODE = -306;
	public static final int UNSUPPORT_CARD_TYPE_CODE = -370;
	public static final int MASTER_IS_NOT_MUSIC = -535;

	public static final int HANDLE_TOO_OFTEN_CODE = 10000;
	
	public static final int NET_BAD_CODE = -502;//主控机返回网络不行
	public static final int THE_SAME_CHAT_ALREADY_EXIST_CODE = -345;//通话中

	/**
	 * No put in the static block uses -392, so getErrorMsg(-392) returns null.
	 */
	public static final int MASTER_PARSU_STATUS_IS_RELEASED = -392;//该宠物机已被释放

	public static final int API_TOO_OLD_MUST_UPDATE_CODE = -50;//接口太老，必须升级
	public static final int API_OLD_NEED_UPDATE_CODE = -51;//接口不是最新，提醒用户可以升级
	public static final int INVITE_TOO_MANY_TIMES_CODE = -320;//邀请次数过多

	public static final int MASTER_IS_OFFLINE_CODE = -321;//宠物机离线

	/** 主控机版本号太老，需要升级 */
	public static final int MASTER_IS_OLDER_VERSION = -9999;
	/** 设备处于自动休眠状态下，不允许做任何操作 */
	public static final int MASTER_IS_ON_DORMANC_PAST = -10000;
	/**模块不支持旋转功能*/
	public static final int MASTER_NOT_SUPPORT_ROTATE = -10001;

	/**
	 * Created before the message fields, and filled only by the static block, which Java runs
	 * after all of those fields in source order, so each put sees a string that is already loaded.
	 */
	private static Map<Integer, String> errCodeAndMsgMap = new HashMap<Integer, String>();
	
	/**
	 * Each message is resolved from resources once, at class initialization, and kept in a static
	 * final field, so it keeps the language in effect at that moment; a later locale change does
	 * not update these strings.
	 */
	private final static String SERVER_WENT_WRONG_MSG = GlobalApplication.mApp.getResources().getString(R.string.server_went_wrong_msg);
	private final static String PHONE_NOT_REGISTED_MSG = GlobalApplication.mApp.getResources().getString(R.string.phone_not_registed_msg);
	private final static String PHONE_TYPE_ERROR_MSG = GlobalApplication.mApp.getResources().getString(R.string.phone_type_error_msg);
	private final static String PHONE_PWD_NOT_MATCH_MSG = GlobalApplication.mApp.getResources().getString(R.string.phone_pwd_not_match_msg);
	private final static String USER_IS_AREADY_BINDED_MSG = GlobalApplication.mApp.getResources().getString(R.string.user_is_aready_binded_msg);
	private final static String VALID_TIMEOUT_OR_NOTRIGHT_MSG = GlobalApplication.mApp.getResources().getString(R.string.valid_timeout_or_notright_msg);
	private final static String PHONE_REGISTED_MSG = GlobalApplication.mApp.getResources().getString(R.string.phone_registed_msg);
	private final static String AREADY_ALLOWED_OR_DENY_BIND_MSG = GlobalApplication.mApp.getResources().getString(R.string.aready_allowed_or_deny_bind_msg);
	
	private final static String DEVICE_CODE_NOT_EXIST_MSG = GlobalApplication.mApp.getResources().getString(R.string.device_code_not_exist_msg);
	private final static String SOME_ONE_HAD_INVITED_HIM_IN_DAY_MSG = GlobalApplication.mApp.getResources().getString(R.string.some_one_had_invited_him_in_day_msg);
	private final static String TOKEN_IS_INVALIDATE_OR_TIMEOUT_MSG = GlobalApplication.mApp.getResources().getString(R.string.token_is_invalidate_or_timeout_msg);
	private final static String OTHER_NOT_BIND_THIS_DEVICE_MSG = GlobalApplication.mApp.getResources().getString(R.string.other_not_bind_this_device_msg);
	private final static String YOU_NOT_REMOVE_AUTHORITY_MSG = GlobalApplication.mApp.getResources().getString(R.string.you_not_remove_authority_msg);
	private final static String INVITE_FAILED_MSG = GlobalApplication.mApp.getResources().getString(R.string.invite_failed_msg);
	private final static String LOCATOR_PROCESSING_COMMAND_MSG = GlobalApplication.mApp.getResources().getString(R.string.locator_processing_command_msg);
	private final static String SETTING_MODE_NOT_EXISTS_MSG = GlobalApplication.mApp.getResources().getString(R.string.setting_mode_not_exists_msg);
	
	private final static String UNKNOWN_ERROR_MSG = GlobalApplication.mApp.getResources().getString(R.string.unknown_error_msg);
	private final static String DB_NOT_CONNECT_MSG = GlobalApplication.mApp.getResources().getString(R.string.db_not_connect_msg);
	private final static String DB_NOT_HAVE_DATA_MSG = GlobalApplication.mApp.getResources().getString(R.string.db_not_have_data_msg);
	private final static String SEND_SMS_FAILED_MSG = GlobalApplication.mApp.getResources().getString(R.string.send_sms_failed_msg);
	
	/**
	 * One string serves two keys, -302 and -135, through the two puts further down.
	 */
	private final static String LEAST_TWO_CHAR_MSG = GlobalApplication.mApp.getResources().getString(R.string.least_two_char_msg);
	
	private final static String MASTER_IS_OFFLINE_MSG = GlobalApplication.mApp.getResources().getString(R.string.master_off_line);
	
	private final static String ALEADY_BIND_MAINCTRL_MSG = GlobalApplication.mApp.getResources().getString(R.string.aleady_bind_mainctrl_msg);
	private final static String THIS_MSG_HAS_HANDLED_MSG = GlobalApplication.mApp.getResources().getString(R.string.this_msg_has_handled_msg);
	private final static String PHONE_IS_NOT_CHANGED_MSG = GlobalApplication.mApp.getResources().getString(R.string.phone_is_not_changed_msg);
	private final static String USER_NOT_BIND_WITH_MC_MSG = GlobalApplication.mApp.getResources().getString(R.string.user_not_bind_with_mc_msg);
	private final static String DEVICE_NOT_BIND_MC_MSG = GlobalApplication.mApp.getResources().getString(R.string.device_not_bind_mc_msg);
	private final static String CHECK_PARAM_FAIL_MSG = GlobalApplication.mApp.getResources().getString(R.string.check_param_fail_msg);
	private final static String INVALIDATE_QR_INFO_MSG = GlobalApplication.mApp.getResources().getString(R.string.invalidate_qr_info_msg);
	private final static String MC_NOT_FOUND_MSG = GlobalApplication.mApp.getResources().getString(R.string.mc_not_found_msg);
	private final static String UNSUPPORT_CARD_TYPE_MSG = GlobalApplication.mApp.getResources().getString(R.string.unsupport_card_type_msg);	
	
	private final static String NET_BAD_MSG = GlobalApplication.mApp.getResources().getString(R.string.net_bad_msg);
	private final static String API_TOO_OLD_MUST_UPDATE_MSG = GlobalApplication.mApp.getResources().getString(R.string.api_too_old_must_update_msg);
	private final static String API_OLD_NEED_UPDATE_MSG = GlobalApplication.mApp.getResources().getString(R.string.api_old_need_update_msg);
	private final static String INVITE_TOO_MANY_TIMES_MSG = GlobalApplication.mApp.getResources().getString(R.string.invite_too_many_times_msg);
	private final static String NOT_HAVE_MORE_DATA_MSG = GlobalApplication.mApp.getResources().getString(R.string.not_have_more_data_msg);
	private final static String THE_SAME_CHAT_ALREADY_EXIST_MSG = GlobalApplication.mApp.getResources().getString(R.string.the_same_chat_already_exist_msg);

	private final static String HANDLE_TOO_OFTEN_MSG = GlobalApplication.mApp.getResources().getString(R.string.handle_often);
	private final static String MASTER_NOT_SUPPORT_ROTATE_MSG = GlobalApplication.mApp.getResources().getString(R.string.master_not_support_rotate_msg);

	/**
	 * Belongs to key -10000, not to HANDLE_TOO_OFTEN_CODE's 10000; only the sign separates the two
	 * keys, and each has its own message.
	 */
	private final static String MASTER_IS_ON_DORMANC_PAST_MSG = GlobalApplication.mApp.getResources().getString(R.string.play_error_code_master_is_on_dormanc_past);

	
	static{
		// Order matters only where constants share a value: HashMap keeps one value per key, so a
		// later put for the same key replaces the earlier message.
		errCodeAndMsgMap.put(SERVER_WENT_WRONG_CODE, SERVER_WENT_WRONG_MSG);
		errCodeAndMsgMap.put(PHONE_NOT_REGISTED_CODE, PHONE_NOT_REGISTED_MSG);
		errCodeAndMsgMap.put(PHONE_TYPE_ERROR_CODE, PHONE_TYPE_ERROR_MSG);
		errCodeAndMsgMap.put(PHONE_PWD_NOT_MATCH_CODE, PHONE_PWD_NOT_MATCH_MSG);
		errCodeAndMsgMap.put(USER_IS_AREADY_BINDED_CODE, USER_IS_AREADY_BINDED_MSG);
		errCodeAndMsgMap.put(VALID_TIMEOUT_OR_NOTRIGHT_CODE, VALID_TIMEOUT_OR_NOTRIGHT_MSG);
		errCodeAndMsgMap.put(PHONE_REGISTED_CODE, PHONE_REGISTED_MSG);
		errCodeAndMsgMap.put(AREADY_ALLOWED_OR_DENY_BIND_CODE, AREADY_ALLOWED_OR_DENY_BIND_MSG);
		errCodeAndMsgMap.put(DEVICE_CODE_NOT_EXIST_CODE, DEVICE_CODE_NOT_EXIST_MSG);
		errCodeAndMsgMap.put(SOME_ONE_HAD_INVITED_HIM_IN_DAY_CODE, SOME_ONE_HAD_INVITED_HIM_IN_DAY_MSG);
		errCodeAndMsgMap.put(TOKEN_IS_INVALIDATE_OR_TIMEOUT_CODE, TOKEN_IS_INVALIDATE_OR_TIMEOUT_MSG);
		errCodeAndMsgMap.put(OTHER_NOT_BIND_THIS_DEVICE_CODE, OTHER_NOT_BIND_THIS_DEVICE_MSG);
		errCodeAndMsgMap.put(YOU_NOT_REMOVE_AUTHORITY_CODE, YOU_NOT_REMOVE_AUTHORITY_MSG);
		errCodeAndMsgMap.put(INVITE_FAILED_CODE, INVITE_FAILED_MSG);
		errCodeAndMsgMap.put(LOCATOR_PROCESSING_COMMAND_CODE, LOCATOR_PROCESSING_COMMAND_MSG);
		errCodeAndMsgMap.put(SETTING_MODE_NOT_EXISTS_CODE, SETTING_MODE_NOT_EXISTS_MSG);
		
		errCodeAndMsgMap.put(UNKNOWN_ERROR_CODE, UNKNOWN_ERROR_MSG);
		errCodeAndMsgMap.put(DB_NOT_CONNECT_CODE, DB_NOT_CONNECT_MSG);
		errCodeAndMsgMap.put(DB_NOT_HAVE_DATA_CODE, DB_NOT_HAVE_DATA_MSG);		
		errCodeAndMsgMap.put(SEND_SMS_FAILED_CODE, SEND_SMS_FAILED_MSG);		
		
		errCodeAndMsgMap.put(LEAST_TWO_CHAR_CODE, LEAST_TWO_CHAR_MSG);		
		// LEAST_TWO_CHAR_CODE_1 is -135, the same value as UPDATE_DB_FAIL_CODE, so
		// getErrorMsg(-135) returns LEAST_TWO_CHAR_MSG under either name.
		errCodeAndMsgMap.put(LEAST_TWO_CHAR_CODE_1, LEAST_TWO_CHAR_MSG);		
		
		errCodeAndMsgMap.put(MASTER_IS_OFFLINE_CODE, MASTER_IS_OFFLINE_MSG);
		
		errCodeAndMsgMap.put(ALEADY_BIND_MAINCTRL_CODE, ALEADY_BIND_MAINCTRL_MSG);	
		errCodeAndMsgMap.put(THIS_MSG_HAS_HANDLED_CODE, THIS_MSG_HAS_HANDLED_MSG);	
		errCodeAndMsgMap.put(PHONE_IS_NOT_CHANGED_CODE, PHONE_IS_NOT_CHANGED_MSG);	
		errCodeAndMsgMap.put(USER_NOT_BIND_WITH_MC_CODE, USER_NOT_BIND_WITH_MC_MSG);
		errCodeAndMsgMap.put(DEVICE_NOT_BIND_MC_CODE, DEVICE_NOT_BIND_MC_MSG);
		// CHECK_PARAM_FAIL_CODE is -12 like PHONE_TYPE_ERROR_CODE, so this put replaces the
		// earlier one and getErrorMsg(-12) returns CHECK_PARAM_FAIL_MSG.
		errCodeAndMsgMap.put(CHECK_PARAM_FAIL_CODE, CHECK_PARAM_FAIL_MSG);
		errCodeAndMsgMap.put(INVALIDATE_QR_INFO_CODE, INVALIDATE_QR_INFO_MSG);
		errCodeAndMsgMap.put(MC_NOT_FOUND_CODE, MC_NOT_FOUND_MSG);
		errCodeAndMsgMap.put(UNSUPPORT_CARD_TYPE_CODE, UNSUPPORT_CARD_TYPE_MSG);
		
		
		errCodeAndMsgMap.put(NET_BAD_CODE, NET_BAD_MSG);
		errCodeAndMsgMap.put(API_TOO_OLD_MUST_UPDATE_CODE, API_TOO_OLD_MUST_UPDATE_MSG);
		errCodeAndMsgMap.put(API_OLD_NEED_UPDATE_CODE, API_OLD_NEED_UPDATE_MSG);
		errCodeAndMsgMap.put(INVITE_TOO_MANY_TIMES_CODE, INVITE_TOO_MANY_TIMES_MSG);
		
		errCodeAndMsgMap.put(NOT_HAVE_MORE_DATA_CODE, NOT_HAVE_MORE_DATA_MSG);
		errCodeAndMsgMap.put(THE_SAME_CHAT_ALREADY_EXIST_CODE, THE_SAME_CHAT_ALREADY_EXIST_MSG);
		// Code 500 reuses the server-error message, and this is the only key where
		// SERVER_WENT_WRONG_MSG remains, since its -2 entry is replaced by DB_NOT_CONNECT_MSG.
		errCodeAndMsgMap.put(SERVER_WENT_WRONG_CODE_OTHER, SERVER_WENT_WRONG_MSG);
		errCodeAndMsgMap.put(HANDLE_TOO_OFTEN_CODE, HANDLE_TOO_OFTEN_MSG);
		errCodeAndMsgMap.put(MASTER_NOT_SUPPORT_ROTATE, MASTER_NOT_SUPPORT_ROTATE_MSG);

		errCodeAndMsgMap.put(MASTER_IS_ON_DORMANC_PAST, MASTER_IS_ON_DORMANC_PAST_MSG);

	}
	
	/**
	 * Autoboxes errCode and does a single HashMap lookup: getErrorMsg(-111) gives
	 * PHONE_PWD_NOT_MATCH_MSG, while 0, -3, -4, -535 and -9999 have no put and give null, so
	 * callers must handle a null message.
	 */
	public static String getErrorMsg(int errCode){
		return errCodeAndMsgMap.get(errCode);
	}
}
