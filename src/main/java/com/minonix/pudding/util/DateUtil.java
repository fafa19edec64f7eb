package com.minonix.pudding.util;

import android.text.TextUtils;

import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.NightMode;
import com.minonix.pudding.model.data.NightModeTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 日期/时间工具. Time-of-day strings (guard time, night mode, the time picker) are "HH:mm"; a
 * section is two of them joined by "-", e.g. "22:00-07:00", and may run past midnight.
 */
public class DateUtil {

    /** Short weekday names, Monday first (day 1 = WEEK_SIMPLE[0]). */
    public static final String[] WEEK_SIMPLE = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    private static final String SECTION_SPLIT = "-";

    /**
     * Local midnight of 2016-01-01 in milliseconds; alarm timers of at most one day are seconds
     * after midnight and are added to this base before their hour and minute are read.
     */
    public static long parse2016DatetimeToTime() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .parse("2016-01-01 00:00:00").getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern.
     */
    public static String parseDate(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * @return "HH:mm" of epoch milliseconds
     */
    public static String getSimpleTime(long ms) {
        return parseDate(ms, "HH:mm");
    }

    /**
     * @return the current time of day as "HH:mm", the form of guard and night mode times
     */
    public static String getCurrentTime() {
        return getSimpleTime(System.currentTimeMillis());
    }

    /**
     * Day key of epoch milliseconds, "yyyy-MM-dd" (entries of one day share it).
     */
    public static String formatDate2(long ms) {
        if (ms <= 0) {
            return "";
        }
        return parseDate(ms, "yyyy-MM-dd");
    }

    /**
     * Date and time of epoch milliseconds for a list row, e.g. "15 December 12:00".
     */
    public static String getDate2(long ms) {
        return parseDate(ms, "d MMMM HH:mm");
    }

    /**
     * Play length in seconds as "mm:ss", or "H:mm:ss" from one hour on.
     */
    public static String formatPlayTotalTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * Video duration in milliseconds as formatPlayTotalTime shows it; null counts as 0.
     */
    public static String getDurationStr(Long ms) {
        return formatPlayTotalTime(ms == null ? 0 : ms / 1000);
    }

    /**
     * @return the section text "start-end"
     */
    public static String getSecTime(String start, String end) {
        return start + SECTION_SPLIT + end;
    }

    /**
     * @return the start of a section ("22:00" of "22:00-07:00")
     */
    public static String getStartTime(String section) {
        int index = section.indexOf(SECTION_SPLIT);
        return index < 0 ? section : section.substring(0, index);
    }

    /**
     * @return the end of a section ("07:00" of "22:00-07:00"); a section without one ends where it
     * starts
     */
    public static String getDefEndTime(String section) {
        int index = section.indexOf(SECTION_SPLIT);
        return index < 0 ? section : section.substring(index + 1);
    }

    /**
     * Whether the current master's night mode is on and now lies in one of its periods.
     */
    public static boolean isInNightMode() {
        MasterDetail master = AccountUtil.getCurrentMaster();
        if (master == null) {
            return false;
        }
        NightMode nightMode = master.getNightMode();
        if (nightMode == null || !"1".equals(nightMode.getState())) {
            return false;
        }
        ArrayList<NightModeTime> times = nightMode.getNightModeTimes();
        if (times == null) {
            return false;
        }
        int now = toMinutes(getCurrentTime());
        for (NightModeTime time : times) {
            if (time == null || TextUtils.isEmpty(time.getStart()) || TextUtils.isEmpty(time.getEnd())) {
                continue;
            }
            int start = toMinutes(time.getStart());
            int end = toMinutes(time.getEnd());
            boolean inside = start <= end ? (now >= start && now < end) : (now >= start || now < end);
            if (inside) {
                return true;
            }
        }
        return false;
    }

    /**
     * Minutes after midnight of "HH:mm" (seconds, if given, are ignored).
     */
    private static int toMinutes(String time) {
        String[] parts = time.trim().split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        return hour * 60 + minute;
    }
}
