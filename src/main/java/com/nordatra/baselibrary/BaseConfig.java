package com.nordatra.baselibrary;

/**
 * 基础库配置
 */
public class BaseConfig {
    /**
     * Not final, so the app can switch the library's debug output on at runtime.
     */
    public static boolean DEBUG = false;
}
