/*
 * Part of the stand-in for the app's HTTP API server: what the settings screens change on a robot
 * (name, switches, defence and night-mode times, voice, firmware), its family members (invite, remark,
 * delete, manager role, unbind), the app releases the update check offers, and the suggestions users
 * send. Robot state lives in the robot's detail, which /mainctrls/detail answers; the robot's own part
 * (installing firmware) is played here; Robots takes its switch commands.
 * An invitation of a registered account is pushed (66) to that account's app.
 */
package com.minonix.pudding.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Settings {

    static final int NAME_TOO_SHORT = -302;
    static final int NOT_BOUND = Robots.NO_SUCH_ROBOT;

    private final StubServer server;
    private final Accounts accounts;
    private final Robots robots;
    /** Remarks given to members, by robot id and user id; a member without one shows the account name. */
    private final Map<String, Map<String, String>> remarks = new ConcurrentHashMap<>();
    private final List<JsonObject> suggestions = new ArrayList<>();
    private volatile String firmware = "1.0.0";
    private volatile String firmwareFeature;
    private volatile JsonObject release;
    private volatile int releaseCode;

    Settings(StubServer server, Accounts accounts, Robots robots) {
        this.server = server;
        this.accounts = accounts;
        this.robots = robots;
        server.on("/mainctrls/detail", r -> {
            Robots.Robot robot = robots.robot(r);
            member(robot, accounts.auth(r).userId);
            return detail(robot);
        });
        server.on("/mainctrls/remark", r -> {
            Robots.Robot robot = robots.robot(r);
            robot.detail.addProperty("name", name(r.string("newname")));
            return null;
        });
        server.on("/mainctrls/autodefense", r -> {
            robots.robot(r).detail.addProperty("autoDenfense", r.json.get("enable").getAsBoolean());
            return null;
        });
        server.on("/mainctrls/securitytime", r -> {
            JsonObject time = new JsonObject();
            time.addProperty("start", r.string("start"));
            time.addProperty("end", r.string("end"));
            JsonArray times = new JsonArray();
            times.add(time);
            robots.robot(r).detail.add("guardTimes", times);
            return null;
        });
        server.on("/mainctrls/nightmode", r -> {
            JsonObject nightMode = new JsonObject();
            nightMode.addProperty("state", r.string("state"));
            if (r.json.has("nightModeTimes")) {
                nightMode.add("nightModeTimes", r.json.get("nightModeTimes"));
            }
            robots.robot(r).detail.add("nightMode", nightMode);
            return null;
        });
        server.on("/mainctrls/sound", r -> {
            robots.robot(r).detail.addProperty("timbre", r.string("role"));
            return null;
        });
        server.on("/mainctrls/version", r -> {
            Robots.Robot robot = robots.robot(r);
            JsonObject modules = new JsonObject();
            modules.addProperty("rom", firmware(robot));
            modules.addProperty("voice", "2.1");
            return modules;
        });
        server.on("/mainctrls/maxversion", r -> {
            Robots.Robot robot = robots.robot(r);
            JsonObject data = new JsonObject();
            data.addProperty("version", firmware(robot));
            JsonArray modules = new JsonArray();
            if (!firmware.equals(firmware(robot))) {
                JsonObject module = new JsonObject();
                module.addProperty("feature", firmwareFeature);
                modules.add(module);
            }
            data.add("modules", modules);
            return data;
        });
        server.on("/mainctrls/forceupdate", r -> {
            robots.robot(r).detail.addProperty("firmware", firmware);
            return null;
        });
        server.on("/mainctrls/info", r -> {
            JsonObject detail = robots.robot(r).detail;
            JsonArray list = new JsonArray();
            for (String key : new String[]{"id", "name", "wifissid"}) {
                JsonObject item = new JsonObject();
                item.addProperty("key", key);
                item.addProperty("val", detail.get(key).getAsString());
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.on("/mainctrls/delete", r -> {
            Robots.Robot robot = robots.robot(r);
            Accounts.Account account = accounts.auth(r);
            unbind(robot, account);
            return null;
        });
        server.on("/mainctrls/transmgr", r -> {
            Robots.Robot robot = robots.robot(r);
            String me = accounts.auth(r).userId;
            JsonObject other = member(robot, r.string("otherid"));
            member(robot, me).addProperty("manager", false);
            other.addProperty("manager", true);
            return null;
        });
        server.on("/mainctrls/deluser", r -> {
            Robots.Robot robot = robots.robot(r);
            member(robot, r.string("userId"));
            unbind(robot, accounts.byUserId(r.string("userId")));
            return null;
        });
        server.on("/mainctrls/userremark", r -> {
            Robots.Robot robot = robots.robot(r);
            member(robot, r.string("userId"));
            remarks.computeIfAbsent(robot.id, k -> new ConcurrentHashMap<>())
                    .put(r.string("userId"), name(r.string("newName")));
            return null;
        });
        server.on("/mainctrls/invite", r -> {
            Robots.Robot robot = robots.robot(r);
            Accounts.Account invited = accounts.withPhone(r.string("phone"));
            JsonObject data = new JsonObject();
            data.addProperty("registed", invited != null);
            if (invited != null && !invited.masters.contains(robot.detail)) {
                JsonObject user = new JsonObject();
                user.addProperty("userId", invited.userId);
                user.addProperty("name", invited.name);
                user.addProperty("manager", false);
                robot.detail.getAsJsonArray("users").add(user);
                invited.masters.add(robot.detail);
                server.push().send(invited.pushId, Push.message(66, robot.id, null,
                        accounts.auth(r).name + " invited you to " + robot.detail.get("name").getAsString()));
            }
            return data;
        });
        server.on("/users/suggest", r -> {
            accounts.auth(r);
            synchronized (suggestions) {
                suggestions.add(r.json);
            }
            return null;
        });
        server.on("/app/update", r -> {
            JsonArray data = new JsonArray();
            JsonObject app = r.json.getAsJsonObject("app");
            if (release != null && app != null && app.get("cver").getAsInt() < releaseCode) {
                data.add(release);
            }
            return data;
        });
    }

    /** Offers a newer app to the update check: its version code and name, the APK and what is new. */
    public void releaseApp(int versionCode, String version, byte[] apk, boolean force, String feature) {
        JsonObject data = new JsonObject();
        JsonArray url = new JsonArray();
        url.add(server.storeFile(apk, ".apk"));
        data.add("url", url);
        data.addProperty("md5", md5(apk));
        data.addProperty("force", force);
        data.addProperty("version", version);
        data.addProperty("feature", feature);
        release = data;
        releaseCode = versionCode;
    }

    /** Publishes robot firmware: robots on an older one are offered it by the max-version check. */
    public void releaseFirmware(String version, String feature) {
        firmware = version;
        firmwareFeature = feature;
    }

    /** The firmware a robot runs. */
    public String firmware(String robotId) {
        return firmware(robots.get(robotId));
    }

    /** A robot's detail as the server holds it. */
    public JsonObject detail(String robotId) {
        return robots.get(robotId).detail;
    }

    /** The suggestions users sent, oldest first. */
    public List<JsonObject> suggestions() {
        synchronized (suggestions) {
            return new ArrayList<>(suggestions);
        }
    }

    /** The robot's detail with each member named by their remark or, without one, their account name. */
    private JsonElement detail(Robots.Robot robot) {
        Map<String, String> named = remarks.get(robot.id);
        for (JsonElement element : robot.detail.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            String userId = user.get("userId").getAsString();
            String remark = named == null ? null : named.get(userId);
            user.addProperty("name", remark != null ? remark : accounts.byUserId(userId).name);
        }
        return robot.detail;
    }

    /** The robot's own part: a switch command changes its state; every command is recorded. */
    private String firmware(Robots.Robot robot) {
        JsonElement version = robot.detail.get("firmware");
        return version == null ? "1.0.0" : version.getAsString();
    }

    private static String name(String name) throws StubServer.Failure {
        if (name == null || name.trim().length() < 2) {
            throw new StubServer.Failure(NAME_TOO_SHORT, "at least two characters");
        }
        return name;
    }

    private static JsonObject member(Robots.Robot robot, String userId) throws StubServer.Failure {
        for (JsonElement user : robot.detail.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return user.getAsJsonObject();
            }
        }
        throw new StubServer.Failure(NOT_BOUND, "user not bound to this robot");
    }

    private static void unbind(Robots.Robot robot, Accounts.Account account) throws StubServer.Failure {
        JsonArray users = robot.detail.getAsJsonArray("users");
        users.remove(member(robot, account.userId));
        account.masters.remove(robot.detail);
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
