package com.nordatra.commonapi.log;

/**
 * 日志接口, 由LogCatFactory按日志模式创建
 */
public interface ILogCat {

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
