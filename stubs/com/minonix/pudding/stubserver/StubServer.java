/*
 * Stand-in for the app's HTTP API server (which also commands the robot, so it is not rebuilt here):
 * a plain JDK HTTP server on 127.0.0.1 that keeps its state in memory and answers the endpoints the app
 * posts to with the {result, msg, data} envelope (result 0 = success). Starting it points the app's
 * AppConfig at it through the pudding.server.url system property.
 */
package com.minonix.pudding.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer implements AutoCloseable {

    public static final String URL_PROPERTY = "pudding.server.url";

    /** What an endpoint does with a request: returns the envelope's data, or throws Failure. */
    interface Endpoint {
        JsonElement answer(Request request) throws Failure;
    }

    /** What an endpoint outside the envelope (weather, horoscope, log parts) answers: its reply's text. */
    interface RawEndpoint {
        String answer(String query, Request request);
    }

    /**
     * A posted request: its JSON (the "data" part of a multipart post, with the post's other plain
     * fields added) and an uploaded file, if any.
     */
    static final class Request {
        final JsonObject json;
        final byte[] file;

        Request(JsonObject json, byte[] file) {
            this.json = json;
            this.file = file;
        }

        String string(String key) {
            JsonElement value = json.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    /** A refusal: answered as {result: code, msg}. */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, RawEndpoint> rawEndpoints = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Accounts accounts = new Accounts(this);
    private final Robots robots = new Robots(this, accounts);
    private final Contents contents = new Contents(this, accounts, robots);
    private final WakeUps wakeUps = new WakeUps(this, accounts, contents);
    private final Talks talks = new Talks(this, accounts);
    private final Home home = new Home(this, robots, contents);
    private final Settings settings = new Settings(this, accounts, robots);
    private final Albums albums = new Albums(this, accounts);
    private final Signalling signalling = new Signalling(this, accounts);
    private final Push push = new Push();
    private final Uploads uploads = new Uploads(this);
    private final Queries queries = new Queries(this);

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** The accounts the server keeps, e.g. to read the code it "sent by SMS" to a phone. */
    public Accounts accounts() {
        return accounts;
    }

    public static StubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final StubServer stub = new StubServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        http.start();
        System.setProperty(URL_PROPERTY, stub.url());
        System.setProperty(Queries.WEATHER_PROPERTY, stub.url() + Queries.WEATHER_PATH);
        System.setProperty(Queries.HOROSCOPE_PROPERTY, stub.url() + Queries.HOROSCOPE_PATH);
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The robots the server knows, e.g. to let one hear the pairing sound the app played. */
    public Robots robots() {
        return robots;
    }

    /** The content the robots play, what they play and have played, and the users' collections. */
    public Contents contents() {
        return contents;
    }

    /** The wake-up and bedtime alarms and what robots played for them. */
    public WakeUps wakeUps() {
        return wakeUps;
    }

    /** Habits, quick replies, question/answer pairs and voice clips: what the family makes the robot say. */
    public Talks talks() {
        return talks;
    }

    /** What the home screen shows: content tree, robot state, e.g. to take a robot off line. */
    public Home home() {
        return home;
    }

    /** The robot settings, family members, app releases and suggestions the server keeps. */
    public Settings settings() {
        return settings;
    }

    /** What the robots sent the family: messages, moments, cloud gallery. */
    public Albums albums() {
        return albums;
    }

    /** The video signalling server and media relay, which play the robot's part in calls. */
    public Signalling signalling() {
        return signalling;
    }

    /** The push cloud, which delivers what a robot sends to the app. */
    public Push push() {
        return push;
    }

    /** What the app uploaded of its statistics, crashes and logs. */
    public Uploads uploads() {
        return uploads;
    }

    /** Adds the endpoint answering a path such as "/users/login". */
    void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Adds an endpoint that answers outside the envelope. */
    void onRaw(String path, RawEndpoint endpoint) {
        rawEndpoints.put(path, endpoint);
    }

    /** Keeps an uploaded file and answers the URL it is served under. */
    String storeFile(byte[] content, String suffix) {
        String path = "/files/" + UUID.randomUUID() + suffix;
        files.put(path, content);
        return url() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] file = files.get(path);
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        JsonObject out = new JsonObject();
        Endpoint endpoint = endpoints.get(path);
        RawEndpoint raw = rawEndpoints.get(path);
        if (endpoint == null && raw == null) {
            reply(exchange, 404, "{}");
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type != null && type.startsWith("multipart/form-data")
                ? type.substring(type.indexOf("boundary=") + 9) : null;
        if (raw != null) {
            Request request = boundary != null ? multipart(body, boundary) : new Request(new JsonObject(), body);
            reply(exchange, 200, raw.answer(exchange.getRequestURI().getRawQuery(), request));
            return;
        }
        try {
            Request request = boundary != null ? multipart(body, boundary)
                    : new Request(json(new String(body, StandardCharsets.UTF_8)), null);
            JsonElement data = endpoint.answer(request);
            out.addProperty("result", 0);
            out.addProperty("msg", "ok");
            if (data != null) {
                out.add("data", data);
            }
        } catch (Failure f) {
            out.addProperty("result", f.code);
            out.addProperty("msg", f.getMessage());
        }
        reply(exchange, 200, gson.toJson(out));
    }

    private JsonObject json(String text) {
        return text.isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
    }

    /** The "data" part as JSON, other plain fields added to it, and the part that carries a file as bytes. */
    private Request multipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject json = new JsonObject();
        byte[] file = null;
        for (String part : text.split("--" + boundary)) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0) {
                continue;
            }
            String headers = part.substring(0, start);
            String content = part.substring(start + 4, part.length() - 2);
            if (headers.contains("name=\"data\"")) {
                json(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8))
                        .entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
            } else if (headers.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (headers.contains("name=\"")) {
                int name = headers.indexOf("name=\"") + 6;
                json.addProperty(headers.substring(name, headers.indexOf('"', name)),
                        new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return new Request(json, file);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        signalling.close();
        System.clearProperty(URL_PROPERTY);
        System.clearProperty(Queries.WEATHER_PROPERTY);
        System.clearProperty(Queries.HOROSCOPE_PROPERTY);
    }
}
