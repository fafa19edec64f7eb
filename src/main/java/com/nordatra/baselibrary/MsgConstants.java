package com.nordatra.baselibrary;

/**
 * 消息文案的优先级分组
 */
public class MsgConstants {
    /**
     * Message keys played with the highest priority (10). The app sends no message key of its
     * own, so the group is empty.
     */
    public static String[] PRIORITY_DANGER = new String[0];
    /**
     * Message keys played with priority 1000, ahead of ordinary keys (3000). Empty for the same
     * reason.
     */
    public static String[] PRIORITY_IGNORE_VIDEO = new String[0];
}
