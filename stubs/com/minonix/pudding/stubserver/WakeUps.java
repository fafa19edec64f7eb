/*
 * Part of the stand-in for the app's HTTP API server: children's wake-up calls and bedtime stories, in
 * memory. Each robot keeps its own alarms (one list per type, "morning" or "bedtime") and the history of
 * what it played for them. The calls and what alarms play are resources of Contents, which plays them
 * and keeps the users' collections. ring(robot, type) plays the robot's part when an alarm goes off.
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
    }

    private final Accounts accounts;
    private final Contents contents;
    private final AtomicInteger alarmIds = new AtomicInteger(500);
    private final Map<String, Robot> robots = new ConcurrentHashMap<>();
    /** The calls each type offers: three morning calls, one bedtime story. */
    private final Map<String, List<Resource>> calls = new LinkedHashMap<>();
    /** The songs and stories an alarm of each type plays in turn. */
    private final Map<String, List<Resource>> programmes = new LinkedHashMap<>();
    private final Map<Integer, Resource> catalogue = new ConcurrentHashMap<>();
    WakeUps(StubServer server, Accounts accounts, Contents contents) {
        this.accounts = accounts;
        this.contents = contents;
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
            String userId = accounts.auth(r).userId;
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
                item.addProperty("fid", contents.collectionId(userId, resource.pid, resource.srcid));
                resources.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("resources", resources);
            data.addProperty("count", played.size());
            return data;
        });
        Map<Integer, Map<Integer, String>> byCategory = new LinkedHashMap<>();
        for (Resource resource : catalogue.values()) {
            byCategory.computeIfAbsent(resource.pid, pid -> new LinkedHashMap<Integer, String>()).put(resource.srcid, resource.title);
        }
        for (Map.Entry<Integer, Map<Integer, String>> category : byCategory.entrySet()) {
            contents.category(category.getKey(), "Wake-up and bedtime " + category.getKey(), category.getValue());
        }
        contents.onPlay((robotId, cid, id, act) -> played(robotId, catalogue.get(id), act));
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
        try {
            contents.play(robotId, resource.pid, resource.srcid, "morning".equals(type) ? 9 : 10);
        } catch (StubServer.Failure e) {
            throw new IllegalStateException(e);
        }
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

    private Resource add(Resource resource) {
        catalogue.put(resource.srcid, resource);
        return resource;
    }

    /** What a robot played for an alarm type (act 9 morning, 10 bedtime) goes to its history. */
    private void played(String robotId, Resource resource, int act) {
        Robot robot = robots.computeIfAbsent(robotId, id -> new Robot());
        synchronized (robot) {
            String type = act == 9 ? "morning" : act == 10 ? "bedtime" : null;
            if (type != null && resource != null) {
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
