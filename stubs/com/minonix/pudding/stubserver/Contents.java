/*
 * Part of the stand-in for the app's HTTP API server: the content the robots play, in memory. A small
 * catalogue of categories and their resources (songs, interactive stories and the sample story); what
 * each robot plays (a played resource is reported "start" by the master status until it is stopped) and
 * has played (its play history); and each user's collection of single resources and albums.
 */
package com.minonix.pudding.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Contents {

    /** A category of songs the server pages, 20 a page. */
    public static final int SONGS = 100;
    /** The category of interactive stories, 10 a page. */
    public static final int STORIES = 300;
    /**
     * The sample interactive story, outside the categories (category 0): the app checks whether it
     * plays as category 0.
     */
    public static final int SAMPLE_STORY = 3000;

    private static final int SONG_PAGE = 20;
    private static final int STORY_PAGE = 10;
    private static final int COLLECTION_PAGE = 20;
    /** act of PlayResourcePostModel that stops instead of playing. */
    private static final int ACT_STOP = -1;

    static final class Resource {
        final int id;
        final int cid;
        final String name;

        Resource(int id, int cid, String name) {
            this.id = id;
            this.cid = cid;
            this.name = name;
        }
    }

    /** Told of each play, e.g. to keep what an alarm played. */
    interface PlayListener {
        void played(String robotId, int cid, int id, int act);
    }

    /** What a robot has played. */
    static final class Player {
        final List<JsonObject> history = new ArrayList<>();
    }

    private final Accounts accounts;
    private final Robots robots;
    private final Map<Integer, String> categories = new LinkedHashMap<>();
    private final Map<Integer, List<Resource>> resources = new LinkedHashMap<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    /** Per user id: collection id -> {id, rid, cid, type}. */
    private final Map<String, Map<Integer, JsonObject>> collections = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(500);
    private final List<PlayListener> playListeners = new ArrayList<>();

    Contents(StubServer server, Accounts accounts, Robots robots) {
        this.accounts = accounts;
        this.robots = robots;
        category(SONGS, "Nursery rhymes", "Rhyme", 1001, 25);
        category(STORIES, "Interactive stories", "Story", 3001, 12);
        category(0, "Sample story", "The brave little fox", SAMPLE_STORY, 1);

        server.on("/resource/list", r -> {
            robot(r);
            List<Resource> list = category(r.json.get("cid").getAsInt());
            JsonArray page = new JsonArray();
            for (Resource res : page(list, r.json.get("page").getAsInt(), SONG_PAGE)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", res.id);
                item.addProperty("name", res.name);
                item.addProperty("content", "http://media.invalid/" + res.id + ".mp3");
                page.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", page);
            data.addProperty("count", list.size());
            data.addProperty("pages", pages(list.size(), SONG_PAGE));
            return data;
        });
        server.on("/resource/play", r -> {
            int act = r.json.has("act") ? r.json.get("act").getAsInt() : 0;
            play(robot(r), r.json.get("categoryId").getAsInt(), r.json.get("resId").getAsInt(), act);
            return null;
        });
        server.on("/resource/stop", r -> {
            stop(robot(r), "pause");
            return null;
        });
        server.on("/resource/history", r -> {
            Map<Integer, JsonObject> mine = collection(accounts.auth(r).userId);
            JsonArray list = new JsonArray();
            for (JsonObject entry : player(robot(r)).history) {
                JsonObject item = entry.deepCopy();
                item.addProperty("fid", collectionId(mine, entry.get("albumId").getAsInt(), entry.get("resId").getAsInt()));
                list.add(item);
            }
            return list;
        });
        // The app names no robot here: history ids are the server's own, so they are looked up in
        // the histories of all the user's robots.
        server.on("/resource/delhistory", r -> {
            for (JsonElement master : accounts.auth(r).masters) {
                List<JsonObject> history = player(master.getAsJsonObject().get("id").getAsString()).history;
                for (JsonElement id : r.json.getAsJsonArray("ids")) {
                    history.removeIf(entry -> entry.get("id").getAsInt() == id.getAsInt());
                }
            }
            return null;
        });
        server.on("/collection/list", r -> {
            int type = r.json.get("type").getAsInt();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject entry : collection(accounts.auth(r).userId).values()) {
                if (entry.get("type").getAsInt() == type) {
                    mine.add(0, entry);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject entry : page(mine, r.json.get("page").getAsInt(), COLLECTION_PAGE)) {
                list.add(collected(entry));
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("count", mine.size());
            return data;
        });
        server.on("/collection/add", r -> {
            Map<Integer, JsonObject> mine = collection(accounts.auth(r).userId);
            JsonObject added = new JsonObject();
            for (JsonElement e : r.json.getAsJsonArray("ids")) {
                int cid = e.getAsJsonObject().get("cid").getAsInt();
                int rid = e.getAsJsonObject().get("rid").getAsInt();
                int id = collectionId(mine, cid, rid);
                if (id == 0) {
                    category(cid);
                    if (rid != 0) {
                        resource(cid, rid);
                    }
                    id = ids.incrementAndGet();
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", id);
                    entry.addProperty("cid", cid);
                    entry.addProperty("rid", rid);
                    entry.addProperty("type", rid == 0 ? 2 : 1);
                    mine.put(id, entry);
                }
                added.addProperty(String.valueOf(rid), id);
            }
            JsonArray list = new JsonArray();
            list.add(added);
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.on("/collection/delete", r -> {
            Map<Integer, JsonObject> mine = collection(accounts.auth(r).userId);
            for (JsonElement id : r.json.getAsJsonArray("ids")) {
                mine.remove(id.getAsInt());
            }
            return null;
        });
        server.on("/collection/album", r -> {
            accounts.auth(r);
            category(r.json.get("catid").getAsInt());
            return null;
        });
        server.on("/story/list", r -> {
            robot(r);
            List<Resource> list = category(r.json.get("cid").getAsInt());
            JsonArray page = new JsonArray();
            for (Resource res : page(list, r.json.get("page").getAsInt(), STORY_PAGE)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", res.id);
                item.addProperty("name", res.name);
                item.addProperty("content", "http://media.invalid/" + res.id + ".mp3");
                item.addProperty("length", 300);
                item.add("detail", storyDetail());
                page.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", page);
            data.addProperty("pages", pages(list.size(), STORY_PAGE));
            return data;
        });
        server.on("/story/sample", r -> {
            robot(r);
            Resource sample = resource(0, SAMPLE_STORY);
            JsonObject demo = storyDetail();
            demo.addProperty("id", sample.id);
            demo.addProperty("cid", sample.cid);
            demo.addProperty("name", sample.name);
            JsonArray questions = new JsonArray();
            for (String[] qa : new String[][]{{"Where does the fox go?", "Into the woods."},
                    {"Who helps the fox?", "The owl."}}) {
                JsonObject q = new JsonObject();
                q.addProperty("question", qa[0]);
                q.addProperty("answer", qa[1]);
                questions.add(q);
            }
            JsonObject data = new JsonObject();
            data.add("questions", questions);
            data.add("demo", demo);
            data.addProperty("story", "http://media.invalid/sample.png");
            return data;
        });
    }

    /** Adds resources (ids and names) that other parts of the server play to a category. */
    void category(int cid, String name, Map<Integer, String> names) {
        categories.putIfAbsent(cid, name);
        List<Resource> list = resources.computeIfAbsent(cid, k -> new ArrayList<>());
        for (Map.Entry<Integer, String> entry : names.entrySet()) {
            list.add(new Resource(entry.getKey(), cid, entry.getValue()));
        }
    }

    void onPlay(PlayListener listener) {
        playListeners.add(listener);
    }

    /** The robot plays a resource (act -1 stops it instead); it goes into the robot's play history. */
    void play(String robotId, int cid, int id, int act) throws StubServer.Failure {
        Player player = player(robotId);
        Resource res = playable(cid, id);
        if (act == ACT_STOP) {
            stop(robotId, "stop");
            return;
        }
        robots.get(robotId).detail.add("playinfo", playinfo("start", res, act));
        JsonObject entry = new JsonObject();
        entry.addProperty("id", ids.incrementAndGet());
        entry.addProperty("resId", res.id);
        entry.addProperty("albumId", res.cid);
        entry.addProperty("name", res.name);
        entry.addProperty("favAble", true);
        player.history.add(0, entry);
        for (PlayListener listener : playListeners) {
            listener.played(robotId, cid, id, act);
        }
    }

    /** The id under which a user collected a resource (rid 0: an album), or 0. */
    int collectionId(String userId, int cid, int rid) {
        return collectionId(collection(userId), cid, rid);
    }

    /** Status and title of what a robot plays ("start Rhyme 3"), or null when it never played. */
    public String playing(String robotId) {
        JsonObject playinfo = robots.get(robotId).detail.getAsJsonObject("playinfo");
        if (playinfo == null) {
            return null;
        }
        return playinfo.get("status").getAsString() + " "
                + playinfo.getAsJsonObject("extras").getAsJsonObject("content").get("title").getAsString();
    }

    /** How many entries of a type (1 singles, 2 albums) a user has collected. */
    public int collected(String userId, int type) {
        int n = 0;
        for (JsonObject entry : collection(userId).values()) {
            n += entry.get("type").getAsInt() == type ? 1 : 0;
        }
        return n;
    }

    /** How many entries a robot's play history holds. */
    public int historySize(String robotId) {
        Player player = players.get(robotId);
        return player == null ? 0 : player.history.size();
    }

    private void category(int cid, String name, String prefix, int firstId, int count) {
        categories.put(cid, name);
        List<Resource> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new Resource(firstId + i, cid, count == 1 ? prefix : prefix + " " + (i + 1)));
        }
        resources.put(cid, list);
    }

    private List<Resource> category(int cid) throws StubServer.Failure {
        List<Resource> list = resources.get(cid);
        if (list == null) {
            throw new StubServer.Failure(-1, "no such category");
        }
        return list;
    }

    private Resource resource(int cid, int id) throws StubServer.Failure {
        for (Resource res : category(cid)) {
            if (res.id == id) {
                return res;
            }
        }
        throw new StubServer.Failure(-1, "no such resource");
    }

    /** A resource to play: the app names the category of some (wake-up calls) as 0, so others are searched too. */
    private Resource playable(int cid, int id) throws StubServer.Failure {
        for (List<Resource> list : resources.values()) {
            for (Resource res : list) {
                if (res.id == id && (res.cid == cid || cid == 0)) {
                    return res;
                }
            }
        }
        throw new StubServer.Failure(-1, "no such resource");
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static int pages(int count, int size) {
        return (count + size - 1) / size;
    }

    private JsonObject playinfo(String status, Resource res, int act) {
        JsonObject content = new JsonObject();
        content.addProperty("id", res.id);
        content.addProperty("catid", res.cid);
        content.addProperty("title", res.name);
        content.addProperty("cname", categories.get(res.cid));
        content.addProperty("act", act);
        JsonObject extras = new JsonObject();
        extras.add("content", content);
        JsonObject info = new JsonObject();
        info.addProperty("status", status);
        info.addProperty("type", "voice");
        info.add("extras", extras);
        return info;
    }

    /** The robot stops ("stop") or pauses ("pause", what the app's stop asks) what it plays. */
    private void stop(String robotId, String status) {
        JsonObject playinfo = robots.get(robotId).detail.getAsJsonObject("playinfo");
        if (playinfo != null) {
            playinfo.addProperty("status", status);
        }
    }

    private static JsonObject storyDetail() {
        JsonObject detail = new JsonObject();
        detail.addProperty("story_img", "http://media.invalid/story.png");
        JsonArray types = new JsonArray();
        types.add("question");
        detail.add("inter_type", types);
        detail.addProperty("inter_degree", 60);
        detail.addProperty("min_age", 3);
        detail.addProperty("max_age", 6);
        detail.addProperty("duration", 300);
        return detail;
    }

    private JsonObject collected(JsonObject entry) throws StubServer.Failure {
        int cid = entry.get("cid").getAsInt();
        int rid = entry.get("rid").getAsInt();
        JsonObject item = new JsonObject();
        item.addProperty("id", entry.get("id").getAsInt());
        // An album is answered with its own id as rid, so that it opens as that category.
        item.addProperty("rid", rid == 0 ? cid : rid);
        item.addProperty("cid", cid);
        item.addProperty("available", 1);
        item.addProperty("title", rid == 0 ? categories.get(cid) : resource(cid, rid).name);
        item.addProperty("cateName", categories.get(cid));
        item.addProperty("pic", "http://media.invalid/" + cid + ".png");
        item.addProperty("length", 180);
        return item;
    }

    private Map<Integer, JsonObject> collection(String userId) {
        return collections.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private static int collectionId(Map<Integer, JsonObject> mine, int cid, int rid) {
        for (JsonObject entry : mine.values()) {
            if (entry.get("cid").getAsInt() == cid && entry.get("rid").getAsInt() == rid) {
                return entry.get("id").getAsInt();
            }
        }
        return 0;
    }

    private Player player(String robotId) {
        return players.computeIfAbsent(robotId, k -> new Player());
    }

    /** The robot (mainctl) of the request, which must be one of the user's robots. */
    private String robot(StubServer.Request r) throws StubServer.Failure {
        Accounts.Account account = accounts.auth(r);
        String id = r.string("mainctl");
        for (JsonElement master : account.masters) {
            if (master.getAsJsonObject().get("id").getAsString().equals(id)) {
                return id;
            }
        }
        throw new StubServer.Failure(Robots.NO_SUCH_ROBOT, "no such robot");
    }
}
