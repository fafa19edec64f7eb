package com.minonix.pudding;

/**
 * 构建配置, GlobalApplication启动时读取LOG_ENABLED决定是否输出调试日志
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean LOG_ENABLED = false;
}
