package com.minonix.pudding;

import com.nordatra.baselibrary.BaseConstants;

/**
 * 应用配置: 渠道, 版本, 服务器地址, 屏幕尺寸
 */
public class AppConfig {

    /**
     * A server address given under this system property replaces the hosts of every environment,
     * so a run or a test can point the app at a server on this machine.
     */
    public static final String SERVER_URL_PROPERTY = "pudding.server.url";

    public static String APP_CHANNEL_NAME;

    public static int APP_CHANNEL_NUMBER;

    public static int CLIENT_VERSION_CODE;

    public static String CLIENT_VERSION_NAME;

    public static boolean DEBUGGABLE = false;

    public static String URL_HOST;

    public static String URL_WEBSOCKET;

    public static String URL_WEBSOCKET_ROOM_URL;

    public static String VIDEO_RECORD_CACHE_DIR = Base.VIDEO_RECORD_CACHE_DIR;

    public static String VIDEO_SNAPSHOT_CACHE_DIR = Base.VIDEO_SNAPSHOT_CACHE_DIR;

    // 0 until ViewUtil.initSize() fills them
    public static int WINDOW_HEIGHT;

    public static int WINDOW_WIDTH;

    /**
     * 选择服务器环境
     *
     * @param env 0 开发环境, 1 测试环境(默认), 2 正式环境
     */
    public static void chooseNethubCfg(int env) {
        String host;
        switch (env) {
            case 0:
                host = "http://dev.api.pudding.example";
                break;
            case 2:
                host = "http://api.pudding.example";
                break;
            default:
                host = "http://test.api.pudding.example";
                break;
        }
        URL_HOST = System.getProperty(SERVER_URL_PROPERTY, host);
        BaseConstants.HOST = URL_HOST;
        String ws = System.getProperty("pudding.signal.url", URL_HOST.replaceFirst("^http", "ws"));
        URL_WEBSOCKET = ws + "/live";
        URL_WEBSOCKET_ROOM_URL = ws + "/room";
    }
}
