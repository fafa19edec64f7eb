/*
 * Shared settings for the statistics pipeline: the intent actions and extra key linking EventAgent
 * to StatisticsService, the record directory, timing limits, preference keys and the separators
 * used in record lines.
 */
package com.minonix.pudding.statistics;

/**
 * 流量打点常量配置
 */
public class StatisticsConstant {

    /**
     * StatisticsService.onStartCommand compares incoming actions with these three strings; any
     * other action is accepted and ignored.
     */
    public static final String ACTION_STATISTICS_INIT = "com.minonix.pudding.statistics.INIT";
    public static final String ACTION_STATISTICS_RECORD = "com.minonix.pudding.statistics.RECORD";
    public static final String ACTION_STATISTICS_COMMIT = "com.minonix.pudding.statistics.COMMIT";

    public static final String EXTRA_STATISTICS_EVENT = "event";
    public static final String PATH_STATISTICS = "/pudding1s/statistics/";
    public static final int ONCEID_LENGTH = 16;

    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 ms; EventAgent.init uploads only when the last recorded
     * upload is older than this.
     */
    public static final long UPLOAD_STATISTICS_DURATION = 8 * 60 * 60 * 1000;//8个小时
    public static final long BACKGROUND_RUN_MAX_DURATION = 30 * 1000;

    /**
     * Written only by a successful upload in StatisticsService and read by EventAgent.init.
     */
    public static final String SP_KEY_LAST_UPLOAD_STATISTICS = "SP_KEY_LAST_UPLOAD_STATISTICS";//上次向服务器提交文件时间戳
    public static final String SP_KEY_LAST_ENTER_APP_TIME = "SP_KEY_LAST_ENTER_APP_TIME";//布丁App上次进前台的时间
    public static final String SP_KEY_TOTAL_APP_DURATION = "SP_KEY_TOTAL_APP_DURATION";//布丁App前台总时长
    public static final String SP_KEY_APP_FIRST_INSTALL = "SP_KEY_APP_FIRST_INSTALL";//统计首次安装到服务器的标志位
    public static final String SP_KEY_HOME_VIDEO_START = "SP_KEY_HOME_VIDEO_START";//点击首页的视频通话，开始时间记录
    public static final String SP_KEY_HOME_SEND_START = "SP_KEY_HOME_SEND_START";//点击首页的发送，开始时间记录
    public static final String SP_KEY_VIDEO_SPEAK_START = "SP_KEY_VIDEO_SPEAK_START";//点击视频对讲，开始时间记录
    public static final String SP_KEY_VIDEO_SCREENVIDEO_START = "SP_KEY_VIDEO_SCREENVIDEO_START";//点击录屏，开始时间记录

    /**
     * StatisticsService puts this between every field of a record line.
     */
    public static final String SPLTER_ONE = "|";
    public static final String SPLTER_TWO = ",";
    public static final String SPLTER_THREE = "=";

    public static final String KEY_START = "start";
    public static final String KEY_END = "end";
    public static final String KEY_INDEX = "index";
    public static final String KEY_SWITCH = "switch";
}
