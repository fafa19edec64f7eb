/*
 * Part of the stand-in for the app's servers: the video signalling server and its media relay, which
 * command the robot, so the robot's part is played here. A plain websocket server on 127.0.0.1 (JDK
 * sockets): "/room" speaks the live signalling JSON (login, then only after a good one hb, open, call, call_ack, open_media,
 * checkout, udp_seek, passthrough, statistic), "/live" speaks the WebRTC path's (login, then "msg"s
 * between the app and a robot), and a GET of a path ending in "turn" answers the TURN REST reply. The
 * relay is a UDP socket that echoes what it gets. A paired robot that is not set offline accepts every
 * call: on the live path it answers call_ack with its stream key and then asks for the app's media with
 * open_media, as a robot wanting to hear the user does; on the WebRTC path it answers ack_call accept,
 * then the app's offer with an answer and a candidate on the relay. A robot set WebRTC-only refuses
 * live calls as offline. A bye from either side ends a WebRTC call.
 * The API server's /mainctrls/rotate (turning the robot's camera during a call) is answered here too.
 */
package com.minonix.pudding.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Signalling implements AutoCloseable {

    public static final String URL_PROPERTY = "pudding.signal.url";
    static final long ROBOT_STREAM = 1;

    /** One websocket: a logged-in user (or the WebRTC path's client) and the room it opened. */
    final class Connection {
        final Socket socket;
        final String path;
        volatile String userId;
        volatile String room;
        volatile boolean loggedIn;
        /** On the WebRTC path: the sid of the call with the robot in room. */
        volatile String sid;

        Connection(Socket socket, String path) {
            this.socket = socket;
            this.path = path;
        }

        synchronized void send(JsonObject message) {
            byte[] payload = gson.toJson(message).getBytes(StandardCharsets.UTF_8);
            try {
                OutputStream out = socket.getOutputStream();
                out.write(0x81);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xff);
                }
                out.write(payload);
                out.flush();
            } catch (IOException ignored) {
                // the app went away
            }
        }
    }

    private final Gson gson = new Gson();
    private final Accounts accounts;
    private final ServerSocket server;
    private final DatagramSocket relay;
    private final Set<String> offline = ConcurrentHashMap.newKeySet();
    private final Set<String> webRtcOnly = ConcurrentHashMap.newKeySet();
    private final List<Connection> connections = Collections.synchronizedList(new ArrayList<>());
    /** What each robot was sent by the app: the messages' types, and the key of the app's stream. */
    private final Map<String, List<String>> robotHeard = new ConcurrentHashMap<>();
    private final Map<String, String> appKeys = new ConcurrentHashMap<>();
    private final Map<String, List<String>> turns = new ConcurrentHashMap<>();

    Signalling(StubServer http, Accounts accounts) {
        this.accounts = accounts;
        http.on("/mainctrls/rotate", r -> {
            accounts.auth(r);
            String robot = r.string("mainctl");
            if (robot == null || !owns(r.string("myid"), robot)) {
                throw new StubServer.Failure(Robots.NO_SUCH_ROBOT, "no such robot");
            }
            turns.computeIfAbsent(robot, k -> Collections.synchronizedList(new ArrayList<>()))
                    .add(r.string("act2") != null ? r.string("act2") : "angle " + r.string("angle"));
            return null;
        });
        try {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            relay = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        daemon(this::accept);
        daemon(this::echo);
        System.setProperty(URL_PROPERTY, "ws://127.0.0.1:" + server.getLocalPort());
    }

    /** The robot loses its network: calls to it are answered callee_offline. */
    public void setOffline(String robotId, boolean isOffline) {
        if (isOffline) {
            offline.add(robotId);
        } else {
            offline.remove(robotId);
        }
    }

    /** The robot is reachable over WebRTC only: live calls to it are answered callee_offline. */
    public void setWebRtcOnly(String robotId) {
        webRtcOnly.add(robotId);
    }

    /** The robot hangs up the call it is in. */
    public void robotHangsUp(String robotId) {
        for (Connection c : snapshot()) {
            if (robotId.equals(c.room) && c.path.startsWith("/room")) {
                JsonObject body = new JsonObject();
                body.addProperty("bodyType", "hangup");
                c.send(message("hangup", robotId, body));
            } else if (robotId.equals(c.room)) {
                c.send(peerMessage(robotId, peerBody("bye", c.sid)));
                c.room = null;
            }
        }
    }

    /** The types of the messages the app sent into the robot's room, oldest first. */
    public List<String> heard(String robotId) {
        List<String> heard = robotHeard.get(robotId);
        return heard == null ? Collections.<String>emptyList() : new ArrayList<>(heard);
    }

    /** How the app turned the robot's camera: "angle N" or the act2 command ("stop", ...), oldest first. */
    public List<String> turns(String robotId) {
        List<String> list = turns.get(robotId);
        return list == null ? Collections.<String>emptyList() : new ArrayList<>(list);
    }

    /** The stream key the app answered the robot's open_media with, or null. */
    public String appStreamKey(String robotId) {
        return appKeys.get(robotId);
    }

    private List<Connection> snapshot() {
        synchronized (connections) {
            return new ArrayList<>(connections);
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "stub-signalling");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                daemon(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void echo() {
        byte[] buffer = new byte[2048];
        while (!relay.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                relay.receive(packet);
                relay.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            List<String> head = new ArrayList<>();
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                head.add(line);
            }
            String path = head.get(0).split(" ")[1];
            String key = null;
            for (String h : head) {
                if (h.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = h.substring(18).trim();
                }
            }
            OutputStream out = s.getOutputStream();
            if (key == null) {
                byte[] body = (path.split("\\?")[0].endsWith("turn") ? turn() : "{}").getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 " + (body.length > 2 ? "200 OK" : "404 Not Found")
                        + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                    (key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            Connection connection = new Connection(s, path);
            connections.add(connection);
            try {
                for (String text; (text = readText(in, connection)) != null; ) {
                    if (path.startsWith("/room")) {
                        room(connection, gson.fromJson(text, JsonObject.class));
                    } else {
                        webrtc(connection, gson.fromJson(text, JsonObject.class));
                    }
                }
            } finally {
                connections.remove(connection);
            }
        } catch (Exception e) {
            // connection closed
        }
    }

    private String turn() {
        JsonObject reply = new JsonObject();
        reply.addProperty("username", "androidwebrtc");
        reply.addProperty("password", "stub");
        JsonArray uris = new JsonArray();
        uris.add("turn:127.0.0.1:" + relay.getLocalPort() + "?transport=udp");
        reply.add("uris", uris);
        return gson.toJson(reply);
    }

    /** The live signalling: the server's answers, and the robot's for what reaches its room. */
    private void room(Connection c, JsonObject msg) {
        String type = string(msg, "type");
        JsonObject in = msg.has("body") && msg.get("body").isJsonObject() ? msg.getAsJsonObject("body") : new JsonObject();
        JsonObject body = new JsonObject();
        if (!c.loggedIn && !"login".equals(type)) {
            return;
        }
        switch (type) {
            case "login": {
                c.userId = string(msg, "userId");
                c.loggedIn = tokenValid(c.userId, string(in, "token"));
                body.addProperty("bodyType", "login_ack_body");
                body.addProperty("status", c.loggedIn ? "ok" : "token_invalid");
                body.addProperty("registerId", c.userId);
                body.addProperty("ip", "127.0.0.1");
                body.addProperty("uport", relay.getLocalPort());
                c.send(message("login_ack", null, body));
                break;
            }
            case "hb":
                body.addProperty("bodyType", "hb_ack");
                body.addProperty("online", true);
                body.addProperty("open", c.room != null);
                c.send(message("hb_ack", null, body));
                break;
            case "open":
                c.room = string(msg, "roomId");
                body.addProperty("bodyType", "ack");
                body.addProperty("status", "ok");
                c.send(message("open_ack", null, body));
                break;
            case "checkout":
                heard(c.room, type);
                c.room = null;
                body.addProperty("bodyType", "ack");
                body.addProperty("status", "ok");
                c.send(message("checkout_ack", null, body));
                break;
            case "call": {
                String robot = c.room;
                heard(robot, type);
                body.addProperty("bodyType", "call_ack");
                body.addProperty("sid", string(in, "sid"));
                if (robot == null || offline.contains(robot) || webRtcOnly.contains(robot) || !owns(c.userId, robot)) {
                    body.addProperty("reply", "REJECT");
                    body.addProperty("rejectReason", "callee_offline");
                    c.send(message("call_ack", robot, body));
                    break;
                }
                body.addProperty("reply", "ACCEPT");
                body.addProperty("algorithm", "aes");
                body.addProperty("secret", "robot-stream-key");
                c.send(message("call_ack", robot, body));
                JsonObject open = new JsonObject();
                open.addProperty("bodyType", "open_media");
                open.addProperty("sid", robot);
                open.addProperty("callUserId", c.userId);
                open.addProperty("audio", true);
                open.addProperty("video", false);
                open.addProperty("acodec", "opus");
                c.send(message("open_media", robot, open));
                break;
            }
            case "call_ack":
            case "open_media_ack":
                heard(c.room, type);
                if ("ACCEPT".equals(string(in, "reply")) && c.room != null && c.room.equals(string(in, "sid"))) {
                    appKeys.put(c.room, string(in, "algorithm") + ":" + string(in, "secret"));
                }
                break;
            case "udp_seek":
                body.addProperty("bodyType", "udp_seek_ack");
                body.addProperty("ip", "127.0.0.1");
                body.addProperty("port", relay.getLocalPort());
                c.send(message("udp_seek_ack", null, body));
                break;
            case "passthrough":
                heard(c.room, type);
                c.send(message("passthrough", c.room, in));
                break;
            default:
                heard(c.room, type);
                break;
        }
    }

    /**
     * The WebRTC path: login is answered, and a call ("msg" with a "call" body) to a robot that is
     * offline or not the user's is refused with the server's ack "offline". An online robot takes the
     * call (ack_call accept), answers the app's offer with the offer's media and a candidate on the
     * relay, and ends the call at the app's bye.
     */
    private void webrtc(Connection c, JsonObject msg) {
        String type = string(msg, "type");
        JsonObject ack = new JsonObject();
        String robot = string(msg, "to");
        JsonObject in = msg.has("body") && msg.get("body").isJsonObject() ? msg.getAsJsonObject("body") : new JsonObject();
        String kind = string(in, "type");
        if ("login".equals(type)) {
            c.userId = string(msg, "userId");
            ack.addProperty("type", "login_ack");
            ack.addProperty("status", tokenValid(c.userId, string(msg, "token")) ? "ok" : "invalid");
            c.send(ack);
        } else if ("msg".equals(type) && "call".equals(kind)) {
            heard(robot, "webrtc call");
            boolean reachable = robot != null && !offline.contains(robot) && owns(c.userId, robot);
            ack.addProperty("type", "ack");
            ack.addProperty("status", reachable ? "ok" : "offline");
            c.send(ack);
            if (reachable) {
                c.room = robot;
                c.sid = string(in, "sid");
                JsonObject accept = peerBody("ack_call", c.sid);
                accept.addProperty("status", "accept");
                c.send(peerMessage(robot, accept));
            }
        } else if ("msg".equals(type) && robot != null && robot.equals(c.room)) {
            heard(robot, kind);
            if ("offer".equals(kind)) {
                JsonObject answer = peerBody("answer", c.sid);
                answer.addProperty("sdp", answerSdp(string(in, "sdp")));
                c.send(peerMessage(robot, answer));
                JsonObject candidate = peerBody("candidate", c.sid);
                candidate.addProperty("id", "audio");
                candidate.addProperty("lable", 0);
                candidate.addProperty("candidate", "candidate:1 1 udp 41885439 127.0.0.1 " + relay.getLocalPort() + " typ relay");
                c.send(peerMessage(robot, candidate));
            } else if ("bye".equals(kind)) {
                c.room = null;
            }
        }
    }

    /** The robot's answer: its own session, sending and receiving the media the offer has. */
    private static String answerSdp(String offer) {
        StringBuilder answer = new StringBuilder("v=0\r\no=- " + ROBOT_STREAM + " 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (String line : offer.split("\r\n")) {
            if (line.startsWith("m=") || line.startsWith("a=rtpmap:")) {
                answer.append(line).append("\r\n");
            }
        }
        return answer.toString();
    }

    /** A body of the WebRTC path's "msg": its type and the call's sid. */
    private static JsonObject peerBody(String type, String sid) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("sid", sid);
        return body;
    }

    /** A robot's "msg" on the WebRTC path; "to" names the app's peer, the robot. */
    private static JsonObject peerMessage(String robot, JsonObject body) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "msg");
        msg.addProperty("to", robot);
        msg.add("body", body);
        return msg;
    }

    private boolean tokenValid(String userId, String token) {
        JsonObject auth = new JsonObject();
        auth.addProperty("myid", userId);
        auth.addProperty("token", token);
        try {
            accounts.auth(new StubServer.Request(auth, null));
            return true;
        } catch (StubServer.Failure f) {
            return false;
        }
    }

    /** Whether the robot is bound to the user, as pairing recorded it. */
    private boolean owns(String userId, String robotId) {
        try {
            for (com.google.gson.JsonElement master : accounts.byUserId(userId).masters) {
                if (robotId.equals(string(master.getAsJsonObject(), "id"))) {
                    return true;
                }
            }
        } catch (IllegalArgumentException e) {
            // no such user
        }
        return false;
    }

    private void heard(String robot, String type) {
        if (robot != null) {
            robotHeard.computeIfAbsent(robot, r -> Collections.synchronizedList(new ArrayList<>())).add(type);
        }
    }

    private JsonObject message(String type, String from, JsonObject body) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        if (from != null) {
            msg.addProperty("userId", from);
            msg.addProperty("bizType", "pudding");
            msg.addProperty("nativeUserId", ROBOT_STREAM);
        }
        msg.add("body", body);
        return msg;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                throw new IOException("closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    /** The next text message; pings are answered, a close ends the connection (null). */
    private static String readText(InputStream in, Connection c) throws IOException {
        while (true) {
            int b0 = in.read();
            int b1 = in.read();
            if (b0 < 0 || b1 < 0) {
                return null;
            }
            long length = b1 & 0x7f;
            if (length == 126) {
                length = (in.read() << 8) | in.read();
            } else if (length == 127) {
                length = 0;
                for (int i = 0; i < 8; i++) {
                    length = (length << 8) | in.read();
                }
            }
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) {
                readFully(in, mask);
            }
            byte[] payload = new byte[(int) length];
            readFully(in, payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            int opcode = b0 & 0x0f;
            if (opcode == 8) {
                return null;
            } else if (opcode == 9) {
                synchronized (c) {
                    OutputStream out = c.socket.getOutputStream();
                    out.write(0x8a);
                    out.write(payload.length);
                    out.write(payload);
                    out.flush();
                }
            } else if (opcode == 1) {
                return new String(payload, StandardCharsets.UTF_8);
            }
        }
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        for (int off = 0, n; off < buffer.length; off += n) {
            if ((n = in.read(buffer, off, buffer.length - off)) < 0) {
                throw new IOException("closed");
            }
        }
    }

    @Override
    public void close() {
        System.clearProperty(URL_PROPERTY);
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
        relay.close();
        for (Connection c : snapshot()) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
