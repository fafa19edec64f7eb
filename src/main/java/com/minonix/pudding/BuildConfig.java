package com.minonix.pudding;

/**
 * 构建配置, GlobalApplication启动时读取DEBUG决定是否输出调试日志
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
