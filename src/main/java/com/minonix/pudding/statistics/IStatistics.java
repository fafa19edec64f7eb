/*
 * Holds the event keys that callers pass to EventAgent.onEvent; each key becomes the first
 * '|'-separated field of a record line written by StatisticsService. The values are decimal digit
 * strings, distinct and rising through the class, from "1" to "74", then "108" to "178" and "181"
 * to "184". A key fixes no event type by itself: the overload chosen at the call site decides
 * whether the record is a flag-0 line or a flag-1 line with a description.
 */
package com.minonix.pudding.statistics;

public class IStatistics {

	/**
	 * Keys are compared and written as strings; none contains '|', the record field separator, so
	 * a key never shifts the clientId, timestamp or flag fields that follow it in a line.
	 */
	public static final String APP_START = "1";// 启动
	public static final String APP_INSTALL = "2";// 安装
	public static final String APP_DURATION = "3";// 时长
	public static final String CONFIG = "4";// 网络配置
	public static final String CONFIG_SUC = "5";
	public static final String CONFIG_FAIL = "6";
	public static final String HOME_INFO = "7";// 消息
	public static final String HOME_SETTING = "8";// 设置
	public static final String HOME_HEAD = "9";
	public static final String HOME_TALK = "10";
	public static final String HOME_SEND = "11";// 发送
	public static final String HOME_VIDEO = "12";
	public static final String HOME_DIY = "13";// 自定义

	/**
	 * The SEND_ codes run 14 to 18, while SEND_HABIT sits apart at 108; grouping here follows the
	 * name prefix, not the numeric order of every code.
	 */
	public static final String SEND_TEXT = "14";
	public static final String SEND_FACE = "15";// 表情
	public static final String SEND_FUN = "16";
	public static final String SEND_VOICE = "17";
	public static final String SEND_HISTORY = "18";

	public static final String VIDEO_CONNECT_SUC = "19";// 视频连接
	public static final String VIDEO_CONNECT_FAIL = "20";
	public static final String VIDEO_SPEAK = "21";// 对讲
	public static final String VIDEO_VOICE_PUDDING = "22";
	public static final String VIDEO_VOICE_APP = "23";
	public static final String VIDEO_SCREENVIDEO = "24";// 录屏
	public static final String VIDEO_SCREENSHOT = "25";
	public static final String VIDEO_TURN = "26";
	public static final String VIDEO_PIC = "27";

	/**
	 * Codes 28 to 33 repeat the SEND_ suffixes under a VIDEO_SEND_ prefix, so each has its own
	 * code and records from the two groups stay apart in the uploaded file.
	 */
	public static final String VIDEO_SEND_TEXT = "28";
	public static final String VIDEO_SEND_HABIT = "29";
	public static final String VIDEO_SEND_FACE = "30";// 表情
	public static final String VIDEO_SEND_FUN = "31";
	public static final String VIDEO_SEND_VOICE = "32";
	public static final String VIDEO_SEND_HISTORY = "33";

	public static final String VIDEO_FULL_SCREEN = "34";// 视频全屏

	public static final String DIY_ADD = "35";// Diy
	public static final String DIY_EDIT = "36";
	public static final String DIY_DELETE = "37";

	public static final String SETTING_INFO = "38";// 设置info
	public static final String SETTING_INFO_EDIT = "39";
	public static final String SETTING_INFO_DELETE = "40";
	public static final String SETTING_INFO__CLICK = "41";

	/**
	 * A result key takes the code right after the key it shares a prefix with, as in
	 * SETTING_MEMBER_NAME "46" and SETTING_MEMBER_NAME_SUC "47", so a request and its success
	 * count as separate events.
	 */
	public static final String SETTING_MEMBER = "42";// 群组管理
	public static final String SETTING_MEMBER_ADD = "43";
	public static final String SETTING_MEMBER_ADD_SEND = "44";
	public static final String SETTING_MEMBER_CLICK = "45";
	public static final String SETTING_MEMBER_NAME = "46";
	public static final String SETTING_MEMBER_NAME_SUC = "47";

	/**
	 * SETTING_PUDDING_ codes span 48 to 61, fourteen keys in a row; a new key in this group cannot
	 * take 62, which SETTING_VOICE holds, and must use a code not listed anywhere in the class.
	 */
	public static final String SETTING_PUDDING = "48";// 布丁设置
	public static final String SETTING_PUDDING_NAME = "49";
	public static final String SETTING_PUDDING_NAME_SUC = "50";
	public static final String SETTING_PUDDING_NET = "51";
	public static final String SETTING_PUDDING_NET_CONFIG_SUC = "52";
	public static final String SETTING_PUDDING_NET_CONFIG_FAIL = "53";
	public static final String SETTING_PUDDING_SECURITY_ON = "54";
	public static final String SETTING_PUDDING_VIDEOTIP_ON = "55";
	public static final String SETTING_PUDDING_ALERT = "56";
	public static final String SETTING_PUDDING_RESTART = "57";
	public static final String SETTING_PUDDING_RESTART_SUC = "58";
	public static final String SETTING_PUDDING_RESTART_FAIL = "59";
	public static final String SETTING_PUDDING_UPDATE = "60";
	public static final String SETTING_PUDDING_DEBAND = "61";

	public static final String SETTING_VOICE = "62";

	public static final String INFO_ADD = "63";// 个人info
	public static final String INFO_HELP = "64";
	public static final String INFO_PERSON = "65";
	public static final String INFO_PERSON_FACE = "66";
	public static final String INFO_PERSON_NAME = "67";
	public static final String INFO_PERSON_NAME_SUC = "68";
	public static final String INFO_PERSON_PASSWORD = "69";
	public static final String INFO_PERSON_PASSWORD_SUC = "70";
	public static final String INFO_PERSON_PHONE = "71";
	public static final String INFO_PERSON_PHONE_SUC = "72";
	public static final String INFO_PERSON_QUIT = "73";

	public static final String PLAY_ICON = "74";

	/**
	 * Codes resume at "108" after "74", and from here they rise one by one up to "178".
	 */
	public static final String SEND_HABIT = "108";

	public static final String VIDEO_RECONNECT = "109";

	/**
	 * The _CLICK keys from 110 on share prefixes with earlier keys, such as HOME_VIDEO "12" and
	 * HOME_VIDEO_CLICK "110", yet carry separate codes, so the two are separate events in the
	 * record file.
	 */
	public static final String HOME_VIDEO_CLICK = "110";
	public static final String HOME_SEND_CLICK = "111";
	public static final String VIDEO_SPEAK_CLICK = "112";
	public static final String VIDEO_SCREENVIDEO_CLICK = "113";
	public static final String HOME_COLLECTION_CLICK = "114";
	public static final String COLLECTION_SINGLE_CLICK = "115";
	public static final String COLLECTION_ALBUM_CLICK = "116";
	public static final String PLAYPAGE_VOLUME_CLICK = "117";
	public static final String HOME_FAMILY_DYNAMICS_CLICK = "118";
	public static final String FAMILY_DYNAMICS_LIST_VIDEO_CLICK = "119";
	public static final String FAMILY_DYNAMICS_LIST_PIC_CLICK = "120";
	public static final String FAMILY_DYNAMICS_LIST_DELETE_CLICK = "121";
	public static final String FAMILY_DYNAMICS_DETAIL_SAVE_CLICK = "122";
	public static final String FAMILY_DYNAMICS_SETTING_CLOSE_CLICK = "123";
	public static final String FAMILY_DYNAMICS_PUSH_CLOSE_CLICK = "124";
	public static final String VIDEO_PLAYPAGE_OPEN_CLOSE = "125";
	public static final String VIDEO_PLAYPAGE_PLAY = "126";
	public static final String VIDEO_PLAYPAGE_PAUSE = "127";
	public static final String VIDEO_PLAYPAGE_NEXT = "128";
	public static final String VIDEO_PLAYPAGE_RES_CLICK = "129";
	public static final String PLAYPAGE_DETAIL_ALBUM_NAME_CLICK = "130";
	public static final String PLAYPAGE_DETAIL_PLAY = "131";
	public static final String PLAYPAGE_DETAIL_PAUSE = "132";
	public static final String PLAYPAGE_DETAIL_COLLECTION = "133";
	public static final String PLAYPAGE_DETAIL_PREV = "134";
	public static final String PLAYPAGE_DETAIL_NEXT = "135";

	/**
	 * BABY_DYNAMICS_ keys are spread over 136 to 145 and 164 to 167, so the prefix alone does not
	 * give one contiguous code range.
	 */
	public static final String BABY_DYNAMICS_OPEN = "136";

	public static final String BABY_DYNAMICS_ENTER_VIDEO_PLAY = "137";

	public static final String BABY_DYNAMICS_ADD_GALLERY = "138";

	public static final String BABY_DYNAMICS_VIDEO_SAVE = "139";
	public static final String BABY_DYNAMICS_VIDEO_ADD_GALLERY = "140";
	public static final String BABY_DYNAMICS_VIDEO_DELETE = "141";

	public static final String BABY_DYNAMICS_VIDEO_SELECT_ALL = "142";

	public static final String BABY_DYNAMICS_PIC_ADD_GALLERY = "143";
	public static final String BABY_DYNAMICS_PIC_DELETE = "144";

	public static final String BABY_DYNAMICS_PIC_SELECT_ALL = "145";

	public static final String GALLERY_FAMILY_TAB_CLICK = "146";
	public static final String GALLERY_LOCAL_TAB_CLICK = "147";
	public static final String GALLERY_FAMILY_ITEM_CLICK = "148";
	public static final String GALLERY_LOCAL_ITEM_CLICK = "149";
	public static final String GALLERY_EDIT_CANCEL = "150";
	public static final String GALLERY_EDIT_DELETE = "151";

	/**
	 * MORING_CALL_ and GOODNIGHT_STORY_ keys use the names as written; renaming a constant leaves
	 * its code and records unchanged, while changing a code gives records before and after the
	 * change different keys.
	 */
	public static final String MORING_CALL_CLICK = "152";
	public static final String MORING_CALL_ALARM_CLICK = "153";
	public static final String MORING_CALL_MUSIC_PREVIEW_CLICK = "154";
	public static final String MORING_CALL_BILINGUAL_PREVIEW_CLICK = "155";
	public static final String MORING_CALL_ENGLISH_PREVIEW_CLICK = "156";
	public static final String MORING_CALL_ENGLISH_HISTORY_CLICK = "157";
	public static final String MORING_CALL_ENGLIST_MUSIC_CLICK = "158";

	public static final String GOODNIGHT_STORY_CLICK = "159";
	public static final String GOODNIGHT_STORY_ALARM_CLICK = "160";
	public static final String GOODNIGHT_STORY_PREVIEW_CLICK = "161";
	public static final String GOODNIGHT_STORY_HISTORY_CLICK = "162";

	public static final String GOODNIGHT_STORY_COUNT_CLICK = "163";

	public static final String BABY_DYNAMICS_PLAY_VIDEO = "164";

	public static final String BABY_DYNAMICS_SHARE = "165";
	public static final String BABY_DYNAMICS_VIDEO_SHARE = "166";
	public static final String BABY_DYNAMICS_PIC_SHARE = "167";

	public static final String HOMEPGAE_AIR = "168";
	public static final String HOMEPGAE_WEATHER = "169";
	public static final String HOMEPGAE_TODAY = "170";

	/**
	 * INTERACTIVE_STORY_ keys run 171 to 178 in one block, with the five card keys numbered 173 to
	 * 177.
	 */
	public static final String INTERACTIVE_STORY_CLICK = "171";
	public static final String INTERACTIVE_STORY_SAMPLE_CLICK = "172";
	public static final String INTERACTIVE_STORY_CARD_ONE_CLICK = "173";
	public static final String INTERACTIVE_STORY_CARD_TWO_CLICK = "174";
	public static final String INTERACTIVE_STORY_CARD_THREE_CLICK = "175";
	public static final String INTERACTIVE_STORY_CARD_FOR_CLICK = "176";
	public static final String INTERACTIVE_STORY_CARD_FIVE_CLICK = "177";
	public static final String INTERACTIVE_STORY_SAMPLE_AUDIO_CLICK = "178";

	/**
	 * Codes resume at "181" after "178", and the last four keys follow one by one up to "184", the
	 * highest code here.
	 */
	public static final String REQUEST_VIDEO_ACCEPT = "181";

	public static final String REQUEST_VIDEO_CANCEL = "182";

	public static final String SPLASH_SHOW = "183";

	public static final String SPLASH_JUMP = "184";
}
