package com.minonix.pudding;

import android.os.Environment;

import com.minonix.pudding.model.data.BaiduBindData;

/**
 * 全局常量: 本地缓存目录
 */
public class Base {

    /**
     * 推送绑定结果, 未绑定时为null
     */
    public static BaiduBindData BaiduBindData;

    public static final String ROOT_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pudding/";

    public static final String VIDEO_RECORD_CACHE_DIR = ROOT_CACHE_DIR + "record/";

    public static final String VIDEO_RECORD_THUM_CACHE_DIR = ROOT_CACHE_DIR + "record_thumb/";

    public static final String VIDEO_SNAPSHOT_CACHE_DIR = ROOT_CACHE_DIR + "snapshot/";

    public static final String VIDEO_TEMP_CACHE_DIR = ROOT_CACHE_DIR + "temp/";

    public static final String SHARE_TEMP_CACHE_PATH = ROOT_CACHE_DIR + "share_temp";
}
