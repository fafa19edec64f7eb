/*
 * Part of the stand-in for the app's HTTP API server: the robots it knows, in memory. A robot is paired
 * when it "hears" the sound wave the app played (hear(wav) decodes it with the app's own sound-wave
 * decoder, as the robot's firmware would) and binds itself to the user the sound names. A paired robot
 * that the user puts in sound-wave mode (re-pairing) is the one that hears the next sound of that user.
 */
package com.minonix.pudding.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordatra.lib.voicecodec.CodingHelper;
import com.nordatra.lib.voicecodec.VoiceReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Robots {

    static final int NOT_BOUND_YET = -1;
    static final int NO_SUCH_ROBOT = -312;

    static final class Robot {
        final String id;
        final JsonObject detail = new JsonObject();
        final JsonArray babyInfo = new JsonArray();
        final List<String> commands = new ArrayList<>();
        final List<JsonObject> commandData = new ArrayList<>();

        Robot(String id) {
            this.id = id;
        }
    }

    private final Accounts accounts;
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final Map<String, Robot> robots = new ConcurrentHashMap<>();
    /** The robot that the sound of a user bound last, answered by the pairing poll. */
    private final Map<String, Robot> boundBy = new ConcurrentHashMap<>();
    /** Per user, the paired robot the user put in sound-wave mode, waiting for the user's sound. */
    private final Map<String, Robot> listening = new ConcurrentHashMap<>();

    Robots(StubServer server, Accounts accounts) {
        this.accounts = accounts;
        server.on("/mainctrls/wifiresult", r -> {
            Robot robot = boundBy.get(r.string("from"));
            if (robot == null) {
                throw new StubServer.Failure(NOT_BOUND_YET, "not bound yet");
            }
            JsonObject data = new JsonObject();
            data.addProperty("result", "success");
            data.addProperty("binded", true);
            data.addProperty("mainctl", robot.id);
            return data;
        });
        server.on("/mainctrls/cmd", r -> {
            Robot robot = robot(r);
            robot.commands.add(r.string("action"));
            robot.commandData.add(r.json);
            String action = r.string("action");
            JsonObject data = r.json.getAsJsonObject("data");
            if ("VoiceServer/changeMasterVolume".equals(action)) {
                robot.detail.add("volume", data.get("volume"));
            } else if ("VideoMaster/moveDetection".equals(action)) {
                robot.detail.addProperty("moveDetection", data.get("status").getAsInt());
            } else if ("VideoMaster/userEnterRemind".equals(action)) {
                robot.detail.addProperty("userEnterRemind", data.get("status").getAsInt());
            } else if ("VoiceServer/startSoundWaveMode".equals(action)) {
                // a new pairing: the poll waits until the robot hears its sound
                listening.put(r.string("myid"), robot);
                boundBy.remove(r.string("myid"));
            }
            return null;
        });
        server.on("/baby/info", r -> robot(r).babyInfo);
        server.on("/baby/save", r -> {
            Robot robot = robot(r);
            JsonObject baby = new JsonObject();
            for (String key : new String[]{"nickname", "birthday", "sex"}) {
                baby.addProperty(key, r.string(key));
            }
            baby.addProperty("mcid", robot.id);
            if (robot.babyInfo.size() > 0) {
                robot.babyInfo.remove(0);
            }
            robot.babyInfo.add(baby);
            return null;
        });
        server.on("/mainctrls/wifichange", r -> {
            Robot robot = robot(r);
            JsonObject current = r.json.getAsJsonObject("current");
            robot.detail.add("wifi", current);
            if (current.has("ssid")) {
                robot.detail.add("wifissid", current.get("ssid"));
            }
            return null;
        });
    }

    /**
     * The robot hears a sound wave ("v1#ssid#password#user#regCode#extra"): it joins that Wi-Fi and binds
     * itself to the user. Returns the robot's id: the robot the user put in sound-wave mode keeps its
     * id and takes the new Wi-Fi, any other sound makes a new robot.
     */
    public String hear(byte[] wav) {
        VoiceReceiver.decode_init();
        byte[] pcm = Arrays.copyOfRange(wav, 44, wav.length);
        VoiceReceiver.decode_input(pcm, pcm.length);
        String text = VoiceReceiver.decode_status() > 0 ? CodingHelper.decode(VoiceReceiver.decode_result()) : "";
        VoiceReceiver.decode_clean();
        String[] fields = text.split("(?<!\\\\)#", -1);
        if (fields.length < 4 || !"v1".equals(fields[0])) {
            throw new IllegalArgumentException("not a pairing sound: " + text);
        }
        Accounts.Account owner = accounts.byUserId(fields[3]);
        Robot robot = listening.remove(owner.userId);
        if (robot != null) {
            robot.detail.addProperty("wifissid", fields[1].replace("\\#", "#"));
            boundBy.put(owner.userId, robot);
            return robot.id;
        }
        robot = new Robot(String.valueOf(ids.incrementAndGet()));
        robot.detail.addProperty("id", robot.id);
        robot.detail.addProperty("name", robot.id);
        robot.detail.addProperty("wifissid", fields[1].replace("\\#", "#"));
        robot.detail.addProperty("online", true);
        JsonObject msginfo = new JsonObject();
        msginfo.addProperty("maxid", 0);
        robot.detail.add("msginfo", msginfo);
        JsonObject user = new JsonObject();
        user.addProperty("userId", owner.userId);
        user.addProperty("name", owner.name);
        user.addProperty("manager", true);
        JsonArray users = new JsonArray();
        users.add(user);
        robot.detail.add("users", users);
        robots.put(robot.id, robot);
        owner.masters.add(robot.detail);
        boundBy.put(owner.userId, robot);
        return robot.id;
    }

    /** The commands the app sent to a robot, oldest first. */
    public List<String> commands(String robotId) {
        return robots.get(robotId).commands;
    }

    /** The data the app posted with the robot's last command of that action, or null: e.g. the text it said last. */
    public JsonObject lastCommandData(String robotId, String action) {
        Robot robot = robots.get(robotId);
        for (int i = robot.commands.size() - 1; i >= 0; i--) {
            if (robot.commands.get(i).equals(action)) {
                JsonElement data = robot.commandData.get(i).get("data");
                return data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
            }
        }
        return null;
    }

    /** The baby profile kept for a robot. */
    public JsonElement babyInfo(String robotId) {
        return robots.get(robotId).babyInfo;
    }

    /** The Wi-Fi last reported for a robot ({mac, ssid, signal, ip}), or null. */
    public JsonObject wifi(String robotId) {
        JsonElement wifi = robots.get(robotId).detail.get("wifi");
        return wifi == null ? null : wifi.getAsJsonObject();
    }

    Robot get(String robotId) {
        return robots.get(robotId);
    }

    /** The robot a request names (mainctl, or data.mainctl for a command). */
    Robot robot(StubServer.Request r) throws StubServer.Failure {
        accounts.auth(r);
        JsonElement data = r.json.get("data");
        String id = r.json.has("mainctl") ? r.string("mainctl")
                : data != null && data.isJsonObject() && data.getAsJsonObject().has("mainctl")
                ? data.getAsJsonObject().get("mainctl").getAsString() : null;
        Robot robot = id == null ? null : robots.get(id);
        if (robot == null) {
            throw new StubServer.Failure(NO_SUCH_ROBOT, "no such robot");
        }
        return robot;
    }
}
