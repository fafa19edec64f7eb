package com.nordatra.logservice;

/**
 * 日志服务的调试开关
 */
public class DebugConstants {
    /**
     * Off by default: no crash-upload logging, no adb log forwarding, and uploaded native dumps
     * are deleted instead of renamed.
     */
    public static boolean DEBUG = false;
}
