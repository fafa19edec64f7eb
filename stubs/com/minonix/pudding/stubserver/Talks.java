/*
 * Part of the stand-in for the app's HTTP API server: what the family makes the robot say. Habit phrases
 * per user (/habit/*), the quick-reply tags (/chat/list), the family's own question/answer pairs per user
 * (/chat/save, /chat/responselist, /chat/delete) and the voice clips uploaded for the robot to play
 * (/mainctrls/voice). What the robot was told to say or show goes through /mainctrls/cmd (Robots).
 */
package com.minonix.pudding.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Talks {

    private final AtomicInteger ids = new AtomicInteger(1);
    private final Map<String, JsonArray> habits = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> answers = new ConcurrentHashMap<>();
    private final Map<String, List<byte[]>> voices = new ConcurrentHashMap<>();

    Talks(StubServer server, Accounts accounts) {
        server.on("/habit/list", r -> {
            JsonObject data = new JsonObject();
            data.add("habitDatas", habitList(accounts.auth(r).userId));
            return data;
        });
        server.on("/habit/save", r -> {
            JsonObject habit = new JsonObject();
            habit.addProperty("id", ids.incrementAndGet());
            habit.addProperty("content", r.string("content"));
            habitList(accounts.auth(r).userId).add(habit);
            return null;
        });
        server.on("/chat/list", r -> {
            accounts.auth(r);
            JsonArray tags = new JsonArray();
            tags.add(tag("Sing a song", "1", "Sing a song"));
            tags.add(tag("Good night", "0", "Good night, sleep well"));
            return tags;
        });
        server.on("/chat/responselist", r -> {
            return answers(accounts.auth(r).userId);
        });
        server.on("/chat/save", r -> {
            JsonArray list = answers(accounts.auth(r).userId);
            int id = r.json.has("id") ? r.json.get("id").getAsInt() : 0;
            JsonObject pair = null;
            for (JsonElement e : list) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    pair = e.getAsJsonObject();
                }
            }
            if (pair == null) {
                pair = new JsonObject();
                pair.addProperty("id", ids.incrementAndGet());
                list.add(pair);
            }
            pair.addProperty("question", r.string("question"));
            pair.addProperty("response", r.string("response"));
            return null;
        });
        server.on("/chat/delete", r -> {
            JsonArray list = answers(accounts.auth(r).userId);
            for (JsonElement id : r.json.getAsJsonArray("ids")) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                        list.remove(i);
                    }
                }
            }
            return null;
        });
        server.on("/mainctrls/voice", r -> {
            accounts.auth(r);
            voices.computeIfAbsent(r.string("mainctl"), k -> new ArrayList<>()).add(r.file);
            return null;
        });
    }

    private static JsonObject tag(String name, String type, String content) {
        JsonObject tag = new JsonObject();
        tag.addProperty("name", name);
        tag.addProperty("type", type);
        tag.addProperty("content", content);
        return tag;
    }

    private JsonArray habitList(String userId) {
        return habits.computeIfAbsent(userId, k -> new JsonArray());
    }

    private JsonArray answers(String userId) {
        return answers.computeIfAbsent(userId, k -> new JsonArray());
    }

    /** The habit phrases a user (by user id) saved, oldest first. */
    public List<String> habits(String userId) {
        List<String> texts = new ArrayList<>();
        for (JsonElement habit : habitList(userId)) {
            texts.add(habit.getAsJsonObject().get("content").getAsString());
        }
        return texts;
    }

    /** The question/answer pairs a user (by user id) taught the robot, as "question=answer". */
    public List<String> answersOf(String userId) {
        List<String> pairs = new ArrayList<>();
        for (JsonElement pair : answers(userId)) {
            pairs.add(pair.getAsJsonObject().get("question").getAsString() + "="
                    + pair.getAsJsonObject().get("response").getAsString());
        }
        return pairs;
    }

    /** The voice clips uploaded for a robot to play, oldest first. */
    public List<byte[]> voices(String robotId) {
        return voices.getOrDefault(robotId, new ArrayList<>());
    }
}
