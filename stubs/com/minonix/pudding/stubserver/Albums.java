/*
 * Part of the stand-in for the app's HTTP API server: what the robots send their family, in memory,
 * per account: messages (/msg/*), the family moments timeline (/dynamics/*), the cloud gallery
 * (/gallery/*) and share links (/share/content). The robot's part is played by the public methods: it
 * takes pictures (small PNG files the server then serves) and sends them as messages or moments.
 */
package com.minonix.pudding.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class Albums {

    /** The answer of /dynamics/setting for a robot whose firmware is too old for moments. */
    static final int MASTER_TOO_OLD = -558;
    static final int PAGE = 20;

    /** What the server keeps for one account. */
    private static final class Album {
        final List<JsonObject> messages = new CopyOnWriteArrayList<>();
        final List<JsonObject> moments = new CopyOnWriteArrayList<>();
        final List<JsonObject> cloud = new CopyOnWriteArrayList<>();
    }

    private final StubServer server;
    private final Accounts accounts;
    private final AtomicInteger ids = new AtomicInteger(500);
    private final Map<String, Album> albums = new ConcurrentHashMap<>();
    private final List<String> oldRobots = new CopyOnWriteArrayList<>();

    Albums(StubServer server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        server.on("/msg/list", r -> {
            List<JsonObject> all = album(r).messages;
            int start = r.json.has("start") ? r.json.get("start").getAsInt() : -1;
            int count = r.json.has("count") ? r.json.get("count").getAsInt() : PAGE;
            JsonArray page = new JsonArray();
            for (JsonObject message : all) {
                if ((start <= 0 || message.get("msgId").getAsInt() < start) && page.size() < count) {
                    page.add(message);
                }
            }
            return messages(page);
        });
        server.on("/msg/delete", r -> {
            Album album = album(r);
            List<Integer> gone = ints(r.json.get("midList"));
            album.messages.removeIf(m -> gone.contains(m.get("msgId").getAsInt()));
            return null;
        });
        server.on("/dynamics/list", r -> {
            int maxid = r.json.has("maxid") ? r.json.get("maxid").getAsInt() : 0;
            JsonArray page = new JsonArray();
            for (JsonObject moment : album(r).moments) {
                if ((maxid <= 0 || moment.get("id").getAsInt() < maxid) && page.size() < PAGE) {
                    page.add(moment);
                }
            }
            return messages(page);
        });
        server.on("/dynamics/add", r -> {
            Album album = album(r);
            List<Integer> added = ints(r.json.get("ids"));
            for (JsonObject moment : album.moments) {
                if (added.contains(moment.get("id").getAsInt())) {
                    JsonObject copy = moment.deepCopy();
                    copy.addProperty("id", ids.incrementAndGet());
                    album.cloud.add(0, copy);
                }
            }
            return null;
        });
        server.on("/dynamics/delete", r -> {
            List<Integer> gone = new ArrayList<>();
            for (String id : r.string("ids").split(",")) {
                gone.add(Integer.valueOf(id.trim()));
            }
            album(r).moments.removeIf(m -> gone.contains(m.get("id").getAsInt()));
            return null;
        });
        server.on("/dynamics/setting", r -> {
            String robot = r.string("mainctl");
            JsonObject setting = faceTrack(accounts.auth(r), robot);
            if (setting == null) {
                throw new StubServer.Failure(Robots.NO_SUCH_ROBOT, "no such robot");
            }
            if (oldRobots.contains(robot)) {
                throw new StubServer.Failure(MASTER_TOO_OLD, "robot must be updated");
            }
            setting.addProperty("ft".equals(r.string("type")) ? "faceTrack" : "userPush", r.string("status"));
            return null;
        });
        server.on("/gallery/list", r -> {
            int page = r.json.has("page") ? r.json.get("page").getAsInt() : 1;
            List<JsonObject> cloud = album(r).cloud;
            JsonArray items = new JsonArray();
            for (int i = Math.max(page - 1, 0) * PAGE; i < cloud.size() && items.size() < PAGE; i++) {
                items.add(cloud.get(i));
            }
            return messages(items);
        });
        server.on("/gallery/delete", r -> {
            List<Integer> gone = ints(r.json.get("ids"));
            album(r).cloud.removeIf(m -> gone.contains(m.get("id").getAsInt()));
            return null;
        });
        server.on("/share/content", r -> {
            accounts.auth(r);
            JsonObject data = new JsonObject();
            data.addProperty("url", server.url() + "/share?v=" + r.string("content"));
            data.addProperty("title", "A video from home");
            data.addProperty("desc", "Watch what the robot saw");
            return data;
        });
    }

    /** The robot sends a user a message with the pictures it took (category 9); answers the message id. */
    public int sendMessage(String userId, String date, String content, int pictures) {
        JsonObject msg = new JsonObject();
        msg.addProperty("date", date);
        msg.addProperty("time", "10:0" + (pictures % 10));
        msg.addProperty("content", content);
        msg.addProperty("category", 9);
        JsonArray images = new JsonArray();
        for (int i = 0; i < pictures; i++) {
            images.add(picture());
        }
        msg.add("images", images);
        JsonObject message = new JsonObject();
        int id = ids.incrementAndGet();
        message.addProperty("msgId", id);
        message.add("msg", msg);
        album(userId).messages.add(0, message);
        return id;
    }

    /** The service sends a user a link to a page (category 1032, an operation link); answers the message id. */
    public int sendLink(String userId, String date, String content, String url) {
        JsonObject link = new JsonObject();
        link.addProperty("content", content);
        link.addProperty("url", url);
        JsonArray urls = new JsonArray();
        urls.add(link);
        JsonObject msg = new JsonObject();
        msg.addProperty("date", date);
        msg.addProperty("time", "09:00");
        msg.addProperty("content", content);
        msg.addProperty("category", 1032);
        msg.add("urls", urls);
        JsonObject message = new JsonObject();
        int id = ids.incrementAndGet();
        message.addProperty("msgId", id);
        message.add("msg", msg);
        album(userId).messages.add(0, message);
        return id;
    }

    /** The robot adds a photo (or a 5 s video) it took to a user's family moments; answers its id. */
    public int takeMoment(String userId, long time, boolean video) {
        JsonObject moment = item(time, video);
        album(userId).moments.add(0, moment);
        return moment.get("id").getAsInt();
    }

    /** The robot puts a photo (or a 5 s video) into a user's cloud gallery; answers its id. */
    public int keepInCloud(String userId, long time, boolean video) {
        JsonObject item = item(time, video);
        album(userId).cloud.add(0, item);
        return item.get("id").getAsInt();
    }

    /** How the robot of a user tracks faces for moments ("0" off, "1", "2") and pushes live notices ("0", "1"). */
    public void robotSettings(String userId, String robotId, String faceTrack, String userPush) {
        JsonObject setting = faceTrack(accounts.byUserId(userId), robotId);
        setting.addProperty("faceTrack", faceTrack);
        setting.addProperty("userPush", userPush);
    }

    /** Robots whose firmware refuses the moments settings until it is updated. */
    public void markOutdated(String robotId) {
        oldRobots.add(robotId);
    }

    public List<Integer> messageIds(String userId) {
        return ids(album(userId).messages, "msgId");
    }

    public List<Integer> momentIds(String userId) {
        return ids(album(userId).moments, "id");
    }

    public List<Integer> cloudIds(String userId) {
        return ids(album(userId).cloud, "id");
    }

    /** The contents (URLs) of a user's cloud gallery, newest first. */
    public List<String> cloudContents(String userId) {
        List<String> out = new ArrayList<>();
        for (JsonObject item : album(userId).cloud) {
            out.add(item.get("content").getAsString());
        }
        return out;
    }

    /** The moments settings a robot holds: "faceTrack" and "userPush" as last set, or null. */
    public String setting(String userId, String robotId, String key) {
        JsonObject setting = faceTrack(accounts.byUserId(userId), robotId);
        return setting == null || !setting.has(key) ? null : setting.get(key).getAsString();
    }

    /** The settings part of the detail of one of the account's robots (what /mainctrls/detail answers), or null. */
    private static JsonObject faceTrack(Accounts.Account account, String robotId) {
        for (JsonElement master : account.masters) {
            JsonObject detail = master.getAsJsonObject();
            if (detail.get("id").getAsString().equals(robotId)) {
                if (!detail.has("faceTrack")) {
                    detail.add("faceTrack", new JsonObject());
                }
                return detail.getAsJsonObject("faceTrack");
            }
        }
        return null;
    }

    private JsonObject item(long time, boolean video) {
        JsonObject item = new JsonObject();
        item.addProperty("id", ids.incrementAndGet());
        item.addProperty("time", time);
        item.addProperty("type", video ? 1 : 0);
        String thumb = picture();
        item.addProperty("thumb", thumb);
        item.addProperty("content", video ? server.storeFile(new byte[2048], ".mp4") : thumb);
        item.addProperty("length", video ? 5 : 0);
        return item;
    }

    /** A small picture the robot took, served by the server. */
    private String picture() {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(40 + ids.get() % 200, 120, 200).getRGB();
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return server.storeFile(png.toByteArray(), ".png");
    }

    private Album album(StubServer.Request r) throws StubServer.Failure {
        return album(accounts.auth(r).userId);
    }

    private Album album(String userId) {
        return albums.computeIfAbsent(userId, k -> new Album());
    }

    private static JsonObject messages(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("messages", items);
        return data;
    }

    private static List<Integer> ints(JsonElement array) {
        List<Integer> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                out.add(e.getAsInt());
            }
        }
        return out;
    }

    private static List<Integer> ids(List<JsonObject> items, String key) {
        List<Integer> out = new ArrayList<>();
        for (JsonObject item : items) {
            out.add(item.get(key).getAsInt());
        }
        return out;
    }
}
