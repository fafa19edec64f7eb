/*
 * Defines the Intent extra keys that a caller uses to hand content to the share screen, and the
 * four contentType codes that choose how that content is read.
 */
package com.minonix.pudding.share;

public class ShareConstant {
    /**
     * 分享标题
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    /**
     * 分享描述
     */
    public static final String EXTRA_DESC = "EXTRA_DESC";
    /**
     * 分享内容，如果分享链接，则是链接地址；如果是图片，则是本地图片地址
     */
    public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    /**
     * EXTRA_CONTENTTYPE 为1时表示本地图片；为2时表示本地分享视频；为3表示网络图片；为4表示云图分享视频
     */
    public static final String EXTRA_CONTENTTYPE = "EXTRA_CONTENTTYPE";

    /**
     * 云图分享时所需的缩略图，可以为空
     */
    public static final String EXTRA_THUMB_PATH = "EXTRA_THUMB_PATH";

    /**
     * 云图分享时所需的时长，可以为-1
     */
    public static final String EXTRA_LENGTH = "EXTRA_LENGTH";

    /**
     * With codes 1 and 2 the EXTRA_CONTENT value is a local file path. With codes 3 and 4 it is a
     * network URL.
     */
    public static final int LOCAL_PIC_CONTENTTYPE=1;
    public static final int LOCAL_VIDEO_CONTENTTYPE=2;

    public static final int CLOUD_PIC_CONTENTTYPE=3;

    public static final int CLOUD_VIDEO_CONTENTTYPE=4;
}
