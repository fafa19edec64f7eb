/*
 * Formats dates as strings with SimpleDateFormat patterns; the convenience methods pass the
 * current time, or a millisecond timestamp wrapped in a Date, through getFormatDateStr with one of
 * the fixed patterns below.
 */
package com.nordatra.commonapi.time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <pre>
 *     desc   : 获取时间帮助类
 * </pre>
 */
public class DateTimeUtil {

    public static final long ONE_DAY_MILLSEC = 1000L * 60 * 60 * 24;

    public static final String YmdPattern = "yyyy-MM-dd";
    public static final String defaultPattern = "yyyyMMddHHmmss";
    public static final String HISPattern = "HH:mm:ss";

    /**
     * 获取时间
     */
    public static String getFormatDateStr(Date date, String pattern) {
        // A new formatter on each call means no formatter instance is shared between callers; it
        // uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 获取默认格式的当前时间
     */
    public static String getNowDateStr() {
        return getFormatDateStr(new Date(), defaultPattern);
    }

    /**
     * 获取时，分，秒的电子格式
     */
    public static String getHISFormat(long timeMillis) {
        Date date = new Date(timeMillis);
        return getFormatDateStr(date, HISPattern);
    }
}
