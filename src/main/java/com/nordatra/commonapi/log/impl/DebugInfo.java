package com.nordatra.commonapi.log.impl;

/**
 * 取得打日志的代码位置: 文件, 类, 方法, 行数
 */
public class DebugInfo {

    /**
     * Stack depth of the code that logged: [0] caller(), [1] _FILE_() and the others,
     * [2] formatMessage, [3] the logger's d/i/..., [4] the code that called the logger.
     */
    private static final int DEPTH = 4;

    private static StackTraceElement caller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        return trace.length > DEPTH ? trace[DEPTH] : trace[trace.length - 1];
    }

    public static String _FILE_() {
        return caller().getFileName();
    }

    /**
     * The simple class name, e.g. "JuanHttpClient".
     */
    public static String _CLASS_() {
        String name = caller().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static String _FUNC_() {
        return caller().getMethodName();
    }

    public static int _LINE_() {
        return caller().getLineNumber();
    }
}
