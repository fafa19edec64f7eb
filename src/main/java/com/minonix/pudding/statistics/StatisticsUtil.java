package com.minonix.pudding.statistics;

import android.content.Context;
import android.provider.Settings;

import com.minonix.pudding.GlobalApplication;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Helpers of the statistics records: file locations, ids and the map-to-text form of an event's
 * description.
 */
public class StatisticsUtil {

    private static final String ONCEID_CHARS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * {a=1, b=2} becomes "a=1,b=2" (SPLTER_THREE inside a pair, SPLTER_TWO between pairs); null
     * or empty gives "".
     */
    public static String mapToString(Map<String, String> map) {
        if (map == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (builder.length() > 0) {
                builder.append(StatisticsConstant.SPLTER_TWO);
            }
            builder.append(entry.getKey()).append(StatisticsConstant.SPLTER_THREE)
                    .append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * The record file, one event a line, below the app's files.
     */
    public static String getStatisticsFilePath(Context context) {
        return getStatisticsDir(context) + "statistics.txt";
    }

    /**
     * The zip of the record file that is uploaded.
     */
    public static String getStatisticsZipFilePath(Context context) {
        return getStatisticsDir(context) + "statistics.zip";
    }

    /**
     * Identifies this device in the records (its Android id).
     */
    public static String getClientId() {
        return Settings.Secure.getString(GlobalApplication.mApp.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * A fresh random id of ONCEID_LENGTH letters and digits for one record.
     */
    public static String getOnceId() {
        StringBuilder builder = new StringBuilder(StatisticsConstant.ONCEID_LENGTH);
        for (int i = 0; i < StatisticsConstant.ONCEID_LENGTH; i++) {
            builder.append(ONCEID_CHARS.charAt(RANDOM.nextInt(ONCEID_CHARS.length())));
        }
        return builder.toString();
    }

    private static String getStatisticsDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + StatisticsConstant.PATH_STATISTICS;
    }
}
