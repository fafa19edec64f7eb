/*
 * Static front end that hands each logged event to StatisticsService as a startService intent, so
 * callers never touch the record file. init must run first: it stores the context, asks the
 * service to prepare the file and may queue an upload. Until then onEvent and commit return
 * without doing anything. The service posts each intent's work to one background thread in the
 * order the intents arrive.
 */
package com.minonix.pudding.statistics;

import android.content.Context;
import android.content.Intent;

import com.minonix.pudding.util.SharedPreferencesUtil;

import java.util.Map;

public class EventAgent {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;

        //初始化流量打点组件
        Intent intent = new Intent();
        intent.setClass(appContext, StatisticsService.class);
        intent.setAction(StatisticsConstant.ACTION_STATISTICS_INIT);
        appContext.startService(intent);
        // The records are uploaded at start once UPLOAD_STATISTICS_DURATION has passed since the last upload.
        if (System.currentTimeMillis() - SharedPreferencesUtil.getLongValue(StatisticsConstant.SP_KEY_LAST_UPLOAD_STATISTICS, 0)
                > StatisticsConstant.UPLOAD_STATISTICS_DURATION) {
            commit();
        }
    }

    public static void onEvent(String key) {
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(appContext, StatisticsService.class);
        intent.setAction(StatisticsConstant.ACTION_STATISTICS_RECORD);
        Event event = new Event(Event.TYPE_FUNC, key);
        intent.putExtra(StatisticsConstant.EXTRA_STATISTICS_EVENT, event);
        appContext.startService(intent);
    }

    public static void onEvent(String key, Map<String, String> map) {
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(appContext, StatisticsService.class);
        intent.setAction(StatisticsConstant.ACTION_STATISTICS_RECORD);
        // The map is flattened into the description, which only this overload sets; the
        // one-argument overload leaves desc null.
        Event event = new Event(Event.TYPE_STATISTICS, key,
                StatisticsUtil.mapToString(map));
        intent.putExtra(StatisticsConstant.EXTRA_STATISTICS_EVENT, event);
        appContext.startService(intent);
    }

    public static void commit() {
        if (appContext == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(appContext, StatisticsService.class);
        intent.setAction(StatisticsConstant.ACTION_STATISTICS_COMMIT);
        appContext.startService(intent);
    }
}
