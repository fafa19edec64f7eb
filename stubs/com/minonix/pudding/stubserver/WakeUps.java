/*
 * Part of the stand-in for the app's HTTP API server: children's wake-up calls and bedtime stories, in
 * memory. Each robot keeps its own alarms (one list per type, "morning" or "bedtime") and the history of
 * what it played for them; a play or stop the app asks for changes what the robot reports in its
 * status. Collections are kept per user. ring(robot, type) plays the robot's part when an alarm goes off.
 *
 * The paths /resource/play, /resource/stop, /mainctrls/status, /collection/add and /collection/delete
 * are served here in the plain form these screens need; they belong to the content and home screens too.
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

public final class WakeUps {

    static final int NO_SUCH_ALARM = -401;
    static final int NO_SUCH_ROBOT = -312;
    static final int PAGE_SIZE = 10;

    /** A wake-up call, bedtime story or song, as the alarm screens and the history list show it. */
    static final class Resource {
        final int srcid;
        final int pid;
        final String title;
        final String description;
        final long length;
        final String playToastTip;

        Resource(int srcid, int pid, String title, String description, long length, String playToastTip) {
            this.srcid = srcid;
            this.pid = pid;
            this.title = title;
            this.description = description;
            this.length = length;
            this.playToastTip = playToastTip;
        }
    }

    static final class Alarm {
        final int id;
        final String type;
        int week;
        long timer;

        Alarm(int id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    /** What a robot keeps: its alarms, what it played for each type (newest first) and what plays now. */
    static final class Robot {
        final List<Alarm> alarms = new ArrayList<>();
        final Map<String, List<Resource>> history = new ConcurrentHashMap<>();
        final Map<String, Integer> rung = new ConcurrentHashMap<>();
        Resource current;
        int currentAct;
        boolean playing;
    }

    private final Accounts accounts;
    private final AtomicInteger alarmIds = new AtomicInteger(500);
    private final AtomicInteger favoriteIds = new AtomicInteger(7000);
    private final Map<String, Robot> robots = new ConcurrentHashMap<>();
    /** The calls each type offers: three morning calls, one bedtime story. */
    private final Map<String, List<Resource>> calls = new LinkedHashMap<>();
    /** The songs and stories an alarm of each type plays in turn. */
    private final Map<String, List<Resource>> programmes = new LinkedHashMap<>();
    private final Map<Integer, Resource> catalogue = new ConcurrentHashMap<>();
    /** Per user id: srcid to the favourite id of the collected resource. */
    private final Map<String, Map<Integer, Integer>> favorites = new ConcurrentHashMap<>();

    WakeUps(StubServer server, Accounts accounts) {
        this.accounts = accounts;
        List<Resource> morning = new ArrayList<>();
        morning.add(add(new Resource(9001, 900, "Good morning, sun", "A gentle song to open the eyes", 95,
                "Your robot is singing the morning song")));
        morning.add(add(new Resource(9002, 900, "Stretch and smile", "Stretching with the robot", 120,
                "Your robot is leading the stretches")));
        morning.add(add(new Resource(9003, 900, "Breakfast time", "A story on the way to breakfast", 150,
                "Your robot is telling the breakfast story")));
        calls.put("morning", morning);
        List<Resource> bedtime = new ArrayList<>();
        bedtime.add(add(new Resource(9101, 910, "The sleepy moon", "A quiet story before sleep", 420, "")));
        calls.put("bedtime", bedtime);
        for (String type : calls.keySet()) {
            List<Resource> programme = new ArrayList<>();
            boolean morningType = "morning".equals(type);
            String name = morningType ? "Morning song " : "Bedtime story ";
            for (int i = 1; i <= 15; i++) {
                programme.add(add(new Resource((morningType ? 9010 : 9110) + i, morningType ? 901 : 911,
                        name + i, "", 180, "")));
            }
            programmes.put(type, programme);
        }
        server.on("/alarm/list", r -> {
            Robot robot = robot(r);
            String type = r.string("type");
            JsonArray alarms = new JsonArray();
            synchronized (robot) {
                for (Alarm alarm : robot.alarms) {
                    if (alarm.type.equals(type)) {
                        alarms.add(alarm(alarm, type));
                    }
                }
            }
            if (alarms.size() == 0) {
                alarms.add(alarm(null, type));
            }
            JsonObject data = new JsonObject();
            data.add("alarms", alarms);
            return data;
        });
        server.on("/alarm/save", r -> {
            Robot robot = robot(r);
            int id = r.json.has("id") ? r.json.get("id").getAsInt() : 0;
            Alarm alarm;
            synchronized (robot) {
                alarm = id > 0 ? find(robot, id) : new Alarm(alarmIds.incrementAndGet(), r.string("type"));
                alarm.week = 0;
                if (r.json.has("week") && r.json.get("week").isJsonArray()) {
                    for (JsonElement day : r.json.getAsJsonArray("week")) {
                        alarm.week |= 1 << (day.getAsInt() - 1);
                    }
                }
                alarm.timer = r.json.get("timer").getAsLong();
                if (id <= 0) {
                    robot.alarms.add(alarm);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("alarm_id", alarm.id);
            return data;
        });
        server.on("/alarm/delete", r -> {
            Robot robot = robot(r);
            synchronized (robot) {
                robot.alarms.remove(find(robot, r.json.get("alarm_id").getAsInt()));
            }
            return null;
        });
        server.on("/alarm/history", r -> {
            Robot robot = robot(r);
            Map<Integer, Integer> mine = favorites(accounts.auth(r).userId);
            List<Resource> played = robot.history.get(r.string("type"));
            played = played == null ? new ArrayList<Resource>() : new ArrayList<>(played);
            int page = Math.max(1, r.json.has("page") ? r.json.get("page").getAsInt() : 1);
            JsonArray resources = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(played.size(), page * PAGE_SIZE); i++) {
                Resource resource = played.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("srcid", resource.srcid);
                item.addProperty("pid", resource.pid);
                item.addProperty("title", resource.title);
                Integer fid = mine.get(resource.srcid);
                item.addProperty("fid", fid == null ? 0 : fid);
                resources.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("resources", resources);
            data.addProperty("count", played.size());
            return data;
        });
        server.on("/resource/play", r -> {
            Robot robot = robot(r);
            int resId = r.json.get("resId").getAsInt();
            Resource resource = catalogue.get(resId);
            if (resource == null) {
                int categoryId = r.json.has("categoryId") ? r.json.get("categoryId").getAsInt() : 0;
                resource = new Resource(resId, categoryId, String.valueOf(resId), "", 0, "");
            }
            int act = r.json.has("act") ? r.json.get("act").getAsInt() : 0;
            play(robot, resource, act);
            return null;
        });
        server.on("/resource/stop", r -> {
            Robot robot = robot(r);
            synchronized (robot) {
                robot.playing = false;
            }
            return null;
        });
        server.on("/mainctrls/status", r -> {
            Robot robot = robot(r);
            JsonObject playinfo = new JsonObject();
            synchronized (robot) {
                playinfo.addProperty("status", robot.playing ? "start" : "stop");
                playinfo.addProperty("type", "music");
                if (robot.current != null) {
                    JsonObject content = new JsonObject();
                    content.addProperty("id", robot.current.srcid);
                    content.addProperty("catid", robot.current.pid);
                    content.addProperty("title", robot.current.title);
                    content.addProperty("length", robot.current.length);
                    content.addProperty("act", robot.currentAct);
                    JsonObject extras = new JsonObject();
                    extras.add("content", content);
                    playinfo.add("extras", extras);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("online", true);
            data.add("playinfo", playinfo);
            return data;
        });
        server.on("/collection/add", r -> {
            Map<Integer, Integer> mine = favorites(accounts.auth(r).userId);
            JsonObject added = new JsonObject();
            for (JsonElement element : r.json.getAsJsonArray("ids")) {
                int rid = element.getAsJsonObject().get("rid").getAsInt();
                Integer fid = mine.get(rid);
                if (fid == null) {
                    fid = favoriteIds.incrementAndGet();
                    mine.put(rid, fid);
                }
                added.addProperty(String.valueOf(rid), fid);
            }
            JsonArray list = new JsonArray();
            list.add(added);
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.on("/collection/delete", r -> {
            Map<Integer, Integer> mine = favorites(accounts.auth(r).userId);
            for (JsonElement fid : r.json.getAsJsonArray("ids")) {
                mine.values().remove(fid.getAsInt());
            }
            return null;
        });
    }

    /**
     * The alarm of the given type goes off on the robot: it plays the next song or story of that type,
     * which goes into its history. Returns the title it plays.
     */
    public String ring(String robotId, String type) {
        Robot robot = robots.computeIfAbsent(robotId, id -> new Robot());
        List<Resource> programme = programmes.get(type);
        int next = robot.rung.merge(type, 1, Integer::sum) - 1;
        Resource resource = programme.get(next % programme.size());
        play(robot, resource, "morning".equals(type) ? 9 : 10);
        return resource.title;
    }

    /** The alarms a robot keeps for a type, each as "week bits@timer". */
    public List<String> alarms(String robotId, String type) {
        List<String> result = new ArrayList<>();
        Robot robot = robots.get(robotId);
        if (robot != null) {
            synchronized (robot) {
                for (Alarm alarm : robot.alarms) {
                    if (alarm.type.equals(type)) {
                        result.add(alarm.week + "@" + alarm.timer);
                    }
                }
            }
        }
        return result;
    }

    /** The resource a robot plays now, or 0. */
    public int playing(String robotId) {
        Robot robot = robots.get(robotId);
        return robot != null && robot.playing ? robot.current.srcid : 0;
    }

    /** The resources a user has collected. */
    public List<Integer> collected(String userId) {
        return new ArrayList<>(favorites(userId).keySet());
    }

    private Resource add(Resource resource) {
        catalogue.put(resource.srcid, resource);
        return resource;
    }

    /** Plays on the robot; what an alarm type plays (act 9 morning, 10 bedtime) goes to its history. */
    private void play(Robot robot, Resource resource, int act) {
        synchronized (robot) {
            robot.current = resource;
            robot.currentAct = act;
            robot.playing = true;
            String type = act == 9 ? "morning" : act == 10 ? "bedtime" : null;
            if (type != null) {
                List<Resource> played = robot.history.computeIfAbsent(type, t -> new ArrayList<Resource>());
                played.remove(resource);
                played.add(0, resource);
            }
        }
    }

    private JsonObject alarm(Alarm alarm, String type) {
        JsonObject json = new JsonObject();
        json.addProperty("alarm_id", alarm == null ? 0 : alarm.id);
        json.addProperty("week", alarm == null ? 0 : alarm.week);
        json.addProperty("timer", alarm == null ? 0 : alarm.timer);
        JsonArray resources = new JsonArray();
        List<Resource> list = calls.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Resource resource = list.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("order", i + 1);
                item.addProperty("srcid", resource.srcid);
                item.addProperty("title", resource.title);
                item.addProperty("description", resource.description);
                item.addProperty("length", resource.length);
                item.addProperty("playToastTip", resource.playToastTip);
                resources.add(item);
            }
        }
        json.add("resources", resources);
        return json;
    }

    private Alarm find(Robot robot, int id) throws StubServer.Failure {
        for (Alarm alarm : robot.alarms) {
            if (alarm.id == id) {
                return alarm;
            }
        }
        throw new StubServer.Failure(NO_SUCH_ALARM, "no such alarm");
    }

    private Map<Integer, Integer> favorites(String userId) {
        return favorites.computeIfAbsent(userId, id -> new ConcurrentHashMap<Integer, Integer>());
    }

    /** The robot the request names, which must be one of the user's. */
    private Robot robot(StubServer.Request r) throws StubServer.Failure {
        Accounts.Account account = accounts.auth(r);
        String id = r.string("mainctl");
        for (JsonElement master : account.masters) {
            if (id != null && id.equals(master.getAsJsonObject().get("id").getAsString())) {
                return robots.computeIfAbsent(id, key -> new Robot());
            }
        }
        throw new StubServer.Failure(NO_SUCH_ROBOT, "no such robot");
    }
}
