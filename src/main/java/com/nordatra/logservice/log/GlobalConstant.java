package com.nordatra.logservice.log;

/**
 * 日志服务的全局常量
 */
public class GlobalConstant {
    /**
     * Name of the folder the log service keeps its files under; it also names the application in
     * every record sent by LogCatAppender.
     */
    public static String folderName = "logservice";
}
