package com.minonix.video.internal.net;

import com.minonix.video.internal.model.Config;
import com.minonix.video.util.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A websocket to a signalling server. Each socket sends the login of its Config first, ahead of
 * what is sent on it while it connects, then a heartbeat every HEARTBEAT_MS; a lost connection is
 * opened again after RECONNECT_MS until close() is called.
 */
public class WsConnection {
    private static final int HEARTBEAT_MS = 20000;
    private static final int RECONNECT_MS = 5000;

    public interface Listener {
        void onOpen();

        void onText(String text);

        void onClosed();
    }

    private final Logger logger = Logger.getLogger("WsConnection");
    private final SerialExecutor timer = new SerialExecutor("WsConnection");
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();
    private final String url;
    private final Config config;
    private final Listener listener;
    private volatile WebSocket socket;
    private volatile boolean closed = false;

    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            WebSocket ws = socket;
            if (ws != null && !closed) {
                ws.send(config.buildHeartbeatMessage());
                timer.enqueue(heartbeatTask, HEARTBEAT_MS);
            }
        }
    };

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            if (!closed && socket == null) {
                open();
            }
        }
    };

    public WsConnection(String url, Config config, Listener listener) {
        this.url = url;
        this.config = config;
        this.listener = listener;
    }

    /** The first socket is made at once, so that what is sent right after goes behind its login. */
    public void connect() {
        connectTask.run();
    }

    private synchronized void open() {
        logger.d("connect " + url);
        WebSocket ws = httpClient.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                timer.remove(heartbeatTask);
                timer.enqueue(heartbeatTask, HEARTBEAT_MS);
                listener.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                listener.onText(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                lost(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                logger.w("connection failed: " + t);
                lost(webSocket);
            }
        });
        // Messages sent before the handshake ends are queued in order: the login goes out first.
        ws.send(config.buildLoginMessage());
        socket = ws;
    }

    private void lost(final WebSocket webSocket) {
        timer.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (WsConnection.this) {
                    if (socket != webSocket) {
                        return;
                    }
                    socket = null;
                }
                timer.remove(heartbeatTask);
                listener.onClosed();
                if (!closed) {
                    timer.enqueue(connectTask, RECONNECT_MS);
                }
            }
        });
    }

    /**
     * @return false when not connected; the text is then dropped
     */
    public boolean send(String text) {
        WebSocket ws = socket;
        if (ws == null) {
            logger.w("not connected, drop " + text);
            return false;
        }
        return ws.send(text);
    }

    /**
     * Send the login again on the open connection.
     */
    public void login() {
        send(config.buildLoginMessage());
    }

    public void close() {
        closed = true;
        timer.execute(new Runnable() {
            @Override
            public void run() {
                timer.remove(heartbeatTask);
                timer.remove(connectTask);
                WebSocket ws = socket;
                if (ws != null) {
                    ws.close(1000, "bye");
                }
                socket = null;
                timer.shutdown();
            }
        });
    }
}
