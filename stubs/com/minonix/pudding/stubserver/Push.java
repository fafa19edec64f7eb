/*
 * Stand-in for the push cloud (Baidu push) and its push service on the phone: it binds the app, giving
 * it a channel id, and delivers what a robot or the server sends as the broadcasts the push service
 * sends to the app's push receiver (see com.baidu.android.pushservice.PushMessageReceiver). What the
 * server pushes to a channel reaches the app that channel was bound to.
 */
package com.minonix.pudding.stubserver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Push {

    private final AtomicLong channels = new AtomicLong(3600000000000000000L);

    /** The app each channel reaches. */
    private final Map<String, Context> apps = new ConcurrentHashMap<>();

    /** Binds the app to the push service: its receiver gets the bind result with a new channel id, returned. */
    public String bind(Context app) {
        String channelId = String.valueOf(channels.incrementAndGet());
        apps.put(channelId, app);
        Intent intent = toApp(app, PushMessageReceiver.ACTION_RECEIVE);
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        app.sendBroadcast(intent);
        return channelId;
    }

    /** A push message as the server sends it: its type, the robot it is about, a title and the text shown. */
    public static JsonObject message(int type, String robotId, String title, String content) {
        JsonObject aps = new JsonObject();
        aps.addProperty("content", content);
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("mcid", robotId);
        message.addProperty("title", title);
        message.add("aps", aps);
        return message;
    }

    /** Delivers a message to the app as a pass-through message of the push service. */
    public void send(Context app, JsonObject message) {
        Intent intent = toApp(app, PushMessageReceiver.ACTION_MESSAGE);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message.toString());
        app.sendBroadcast(intent);
    }

    /** What the server pushes to a channel: delivered on the app's main thread, as the push service does; none unbound. */
    void send(String channelId, final JsonObject message) {
        final Context app = channelId == null ? null : apps.get(channelId);
        if (app != null) {
            new Handler(app.getMainLooper()).post(() -> send(app, message));
        }
    }

    private static Intent toApp(Context app, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(app.getPackageName());
        return intent;
    }
}
