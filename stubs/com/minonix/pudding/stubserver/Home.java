/*
 * Part of the stand-in for the app's HTTP API server: what the home screen shows. The home content tree
 * (the same for every robot), the robot's state (online, what it plays, its newest message id) kept in the
 * robot's detail, the home cells' commands that start a play on the robot (its cells are resources of
 * Contents, which plays them), and the home promotion.
 */
package com.minonix.pudding.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Home {

    static final int NO_SUCH_CONTENT = -404;

    private final Robots robots;
    private final JsonArray tree = new JsonArray();

    Home(StubServer server, Robots robots, Contents contents) {
        this.robots = robots;
        Map<Integer, String> cells = new LinkedHashMap<>();
        cells.put(8001, "Lullaby");
        cells.put(8002, "Tell a joke");
        cells.put(8003, "Dance");
        cells.put(400, "Rain sounds");
        contents.category(0, "Home", cells);
        contents.category(210, "Nursery rhymes", Collections.singletonMap(2101, "Twinkle twinkle"));
        server.on("/resource/homepage", r -> {
            robots.robot(r);
            return tree(server);
        });
        server.on("/mainctrls/status", r -> {
            JsonObject detail = robots.robot(r).detail;
            JsonObject data = new JsonObject();
            data.add("online", detail.get("online"));
            data.add("playinfo", detail.get("playinfo"));
            data.add("msginfo", detail.get("msginfo"));
            return data;
        });
        server.on("/mainctrls/homecmd", r -> {
            Robots.Robot robot = robots.robot(r);
            JsonObject item = find(tree(server), r.json.get("actid").getAsInt());
            if (item == null || !"play".equals(item.get("act").getAsString())) {
                throw new StubServer.Failure(NO_SUCH_CONTENT, "no such content");
            }
            contents.play(robot.id, item.get("pid").getAsInt(), item.get("id").getAsInt(), 0);
            return null;
        });
        server.on("/operate/home", r -> {
            JsonObject img = new JsonObject();
            img.addProperty("pic", tree(server).get(0).getAsJsonObject().get("thumb").getAsString());
            img.addProperty("url", server.url() + "/summer");
            JsonArray imgs = new JsonArray();
            imgs.add(img);
            JsonObject data = new JsonObject();
            data.addProperty("id", "summer");
            data.add("imgs", imgs);
            return data;
        });
    }

    /** The tree, made at the first request, when the server has its address for the pictures. */
    private synchronized JsonArray tree(StubServer server) {
        if (tree.size() == 0) {
            String thumb = server.storeFile(png(), ".png");
            tree.add(node(thumb, 8001, 0, "play", "Lullaby"));
            tree.add(node(thumb, 8002, 0, "play", "Tell a joke"));
            tree.add(node(thumb, 101, 0, "morningcall", "Wake-up call"));
            tree.add(node(thumb, 102, 0, "bedtime", "Bedtime story"));
            tree.add(node(thumb, Contents.STORIES, 0, "inter_story", "Story time"));
            JsonObject songs = node(thumb, 200, 0, "cate", "Songs");
            JsonObject rhymes = node(thumb, 210, 200, "tag", "Nursery rhymes");
            rhymes.getAsJsonArray("childs").add(node(thumb, 2101, 210, "leaf", "Twinkle twinkle"));
            songs.getAsJsonArray("childs").add(rhymes);
            tree.add(songs);
            tree.add(node(thumb, 300, 0, "tag", "Fairy tales"));
            tree.add(node(thumb, 400, 0, "leaf", "Rain sounds"));
            tree.add(node(thumb, 500, 0, "game", "Games"));
            tree.add(node(thumb, 8003, 0, "play", "Dance"));
        }
        return tree;
    }

    /** The robot goes off line (true) or comes back (false). */
    public void offline(String robotId, boolean offline) {
        robots.get(robotId).detail.addProperty("online", !offline);
    }

    /** The robot records something new for the family: its newest message id goes up by one. */
    public void newMessage(String robotId) {
        JsonObject detail = robots.get(robotId).detail;
        JsonObject msginfo = detail.has("msginfo") ? detail.getAsJsonObject("msginfo") : new JsonObject();
        msginfo.addProperty("maxid", msginfo.has("maxid") ? msginfo.get("maxid").getAsInt() + 1 : 1);
        detail.add("msginfo", msginfo);
    }

    /** The robot's detail as /mainctrls/detail answers it (name, volume, state...). */
    public JsonObject detail(String robotId) {
        return robots.get(robotId).detail;
    }

    /** What the robot plays now and how ("start", "pause"), or null. */
    public JsonObject playing(String robotId) {
        return robots.get(robotId).detail.getAsJsonObject("playinfo");
    }

    private static JsonObject node(String thumb, int id, int pid, String act, String title) {
        JsonObject node = new JsonObject();
        node.addProperty("thumb", thumb);
        node.addProperty("id", id);
        node.addProperty("pid", pid);
        node.addProperty("act", act);
        node.addProperty("title", title);
        node.add("childs", new JsonArray());
        return node;
    }

    /** A small plain picture. */
    private static byte[] png() {
        try {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(0xF5A623));
            graphics.fillRect(0, 0, 64, 64);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject find(JsonArray nodes, int id) {
        for (JsonElement element : nodes) {
            JsonObject node = element.getAsJsonObject();
            if (node.get("id").getAsInt() == id) {
                return node;
            }
            JsonObject child = find(node.getAsJsonArray("childs"), id);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
