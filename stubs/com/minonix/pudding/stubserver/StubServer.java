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
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer implements AutoCloseable {

    public static final String URL_PROPERTY = "pudding.server.url";

    /** What an endpoint does with the posted JSON: returns the envelope's data, or throws Failure. */
    public interface Endpoint {
        JsonElement answer(JsonObject request) throws Failure;
    }

    /** A refusal: answered as {result: code, msg}. */
    public static final class Failure extends Exception {
        final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    private StubServer(HttpServer server) {
        this.server = server;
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
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds or replaces the endpoint answering a path such as "/users/login". */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject out = new JsonObject();
        Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
        if (endpoint == null) {
            reply(exchange, 404, "{}");
            return;
        }
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject request = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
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
        System.clearProperty(URL_PROPERTY);
    }
}
