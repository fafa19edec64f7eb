/*
 * Lists the event kinds given to VideoEventCallback.onEvent, which also receives an int arg0 and a
 * String arg1. The int constants are arg0 values grouped by event kind. The groups use ranges 0–4,
 * 1–14, 100–104, 1000–1001, 2001–2012 and 2101–2103. The info values 0–4 overlap the error values,
 * so an arg0 value has to be read together with the event kind.
 */
package com.minonix.video.media;

/**
 * 视频通话事件 EVENT_VIDEO_CONNECTED/EVENT_VIDEO_CLOSE/EVENT_VIDEO_ERROR
 * 录制事件 EVENT_RECORDER_STARTED/EVENT_RECORDER_STOPPED/EVENT_RECORDER_ERROR
 * 抓拍事件 EVENT_CAPTURE_RESULT
 */
public enum VideoEventType {
	EVENT_VIDEO_ACCEPT,//接受通话
	EVENT_VIDEO_CONNECTED,//视频通话连接成功
	EVENT_VIDEO_PROGRESS,//视频连接进度提示
	EVENT_VIDEO_CLOSE,//视频通话结束
	EVENT_VIDEO_ERROR,//视频通话错误
	EVENT_VIDEO_KICKED,
	EVENT_CAPTURE_RESULT, //抓拍结果
	EVENT_RECORDER_STARTED,
	EVENT_RECORDER_STOPPED,
	EVENT_RECORDER_ERROR,
	EVENT_PASV_CALL,
	EVENT_PASV_CALL_CHECK,
	EVENT_VIDEO_MODE,//通话模式
	EVENT_VIDEO_INFO;

	/**
	 * These are the arg0 values for EVENT_CAPTURE_RESULT.
	 */
	public static final int CAPTURE_RESULT_OK = 1000;
	public static final int CAPTURE_RESULT_FAIL = 1001;

	/**
	 * These are the arg0 values for EVENT_RECORDER_ERROR. VideoClient itself sends only 101 and
	 * 104, from recorder statuses 1 and 4.
	 */
	public static final int RECORDER_ERROR_INIT = 101; // 录制对象初始化错误
	public static final int RECORDER_WAITING_VIDEO_TIMEOUT = 102; // 等待视频超时
	public static final int RECORDER_CREATE_FILE_ERROR = 103; // 录制文件创建失败
	public static final int RECORDER_ERROR_OUTPUT = 104; // 录制输出失败

	/**
	 * 未知错误
	 */
	public static final int VIDEO_ERROR_UNKOWN = 100;
	/**
	 * 离线
	 */
	public static final int VIDEO_ERROR_OFFLINE = 1;
	/**
	 * 拒绝
	 */
	public static final int VIDEO_ERROR_REJECT = 2;

	/**
	 * Error codes in arg0 of EVENT_VIDEO_ERROR. Besides 10, which VideoClient sets itself, codes
	 * arrive from onCallError or from control action 4.
	 */
	public static final int VIDEO_ERROR_NOT_BIND = 3;
	/**
	 * 服务器错误
	 */
	public static final int VIDEO_ERROR_SERVER = 4;

	public static final int VIDEO_ERROR_HALLON = 5;
	/**
	 * 对端忙碌
	 */
	public static final int VIDEO_ERROR_BUSY = 6;
	/**
	 * 超时
	 */
	public static final int VIDEO_ERROR_TIMEOUT = 7;

	public static final int VIDEO_ERROR_CAMERA_NOT_FOUND = 8;

	public static final int VIDEO_ERROR_CONNECT_FAILED = 9;

	/**
	 * VideoClient sends this code on console action 4, with the console's text as the message.
	 */
	public static final int VIDEO_ERROR_LOGIN_FAILED = 10;

	public static final int VIDEO_ERROR_DEVICE_INIT_FAILED = 11;

	public static final int VIDEO_ERROR_RECEIVE_DATA_FAILED = 12;

	public static final int VIDEO_ERROR_NETWORK_DISCONNECTED = 13;

	public static final int VIDEO_ERROR_SYSTEM_TIME_ERROR = 14;


	//-------------------------------------
	//通话状态
	//-------------------------------------
	public static final int VIDEO_INFO_BUFFERING_START = 0; // 视频开始缓冲
	/**
	 * These are call-state values, read together with EVENT_VIDEO_INFO.
	 */
	public static final int VIDEO_INFO_BUFFERING_END = 1; // 视频缓冲结束

	public static final int VIDEO_INFO_AUDIO_RECORD_FAIL = 2;

	public static final int VIDEO_INFO_DEVICE_REQUIRE = 3;
	public static final int VIDEO_INFO_DEVICE_RELEASED = 4;

	/**
	 * 监控通话
	 */
	public static final int VIDEO_MODE_MONITOR = 2101;
	/**
	 * 点对点通话
	 */
	public static final int VIDEO_MODE_CALL = 2102;

	/**
	 * This belongs to the mode values for EVENT_VIDEO_MODE, next to monitor (2101) and call
	 * (2102).
	 */
	public static final int VIDEO_MODE_CALL_BUSY = 2103;

	/**
	 * 被动呼叫已接受
	 */
	public static final int PASV_CALL_ACK_ACCEPT = 2001;
	/**
	 *  忙碌
	 */
	public static final int PASV_CALL_ACK_BUSY = 2002;
	/**
	 *  拒绝
	 */
	public static final int PASV_CALL_ACK_REJECT = 2003;
	/**
	 * device离线
	 */
	public static final int PASV_CALL_ACK_OFFLINE = 2004;
	/**
	 * 设备未绑定
	 */
	public static final int PASV_CALL_ACK_NOT_BIND = 2005;
	/**
	 * 超时
	 */
	public static final int PASV_CALL_ACK_TIMEOUT = 2006;
	/**
	 * 等待device应答超时
	 */
	public static final int PASV_CALL_ACK_ANSWER_TIMEOUT = 2007;

	/**
	 * 打开被动呼叫状态
	 */
	public static final int PASV_CALL_CHECK_ON = 2010;


	/**
	 *  关闭被动呼叫状态
	 *
	 */
	public static final int PASV_CALL_CHECK_OFF = 2011;

	/**
	 * This belongs to the EVENT_PASV_CALL_CHECK values, next to on (2010) and off (2011).
	 */
	public static final int PASV_CALL_CHECK_TIMEOUT = 2012;

}
