package com.minonix.video.internal.console;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.minonix.video.internal.listener.ConsoleListener;
import com.minonix.video.internal.live.model.MessageBuilder;
import com.minonix.video.internal.live.model.ModelFactory;
import com.minonix.video.internal.model.CometEvent;
import com.minonix.video.internal.net.WsConnection;
import com.minonix.video.internal.session.CallSession;
import com.minonix.video.media.CallResponse;
import com.minonix.video.media.UserType;
import com.minonix.video.util.Logger;

/**
 * Client of the live signalling server: a websocket that logs in with the credential, sends the
 * messages MessageBuilder builds and reports what ModelFactory parses. Console events: 0
 * connected, 1 disconnected, 2 logged in, 4 login failed; parsed messages go to
 * onVideoControlEvent with their event number (102-120).
 */
public class CallCallback implements com.minonix.video.internal.signal.CallCallback, CometEvent {
    private static final String CLIENT_TYPE = "android";

    private final Logger logger = Logger.getLogger("CallCallback");
    private final MessageBuilder builder;
    private final ModelFactory parser;
    private final WsConnection connection;
    private volatile ConsoleListener listener;

    public CallCallback(Context context, String url, String userId, UserType userType, String token,
                        String bizType, ConsoleListener listener) {
        this.listener = listener;
        this.builder = new MessageBuilder(context, userId, userType, bizType, token, appVersion(context));
        this.parser = new ModelFactory(builder);
        this.parser.setCometEvent(this);
        // The socket's news is handled on the creating thread's looper, so nothing reaches the
        // listener before the code that made this client (VideoCall builds its engine next) is done.
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.connection = new WsConnection(url, builder, new WsConnection.Listener() {
            @Override
            public void onOpen() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyConsole(0, 0, null);
                    }
                });
            }

            @Override
            public void onText(final String text) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parser.parse(text);
                    }
                });
            }

            @Override
            public void onClosed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyConsole(1, 0, null);
                    }
                });
            }
        });
        connection.connect();
    }

    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private void notifyConsole(int evt, int code, String msg) {
        ConsoleListener l = listener;
        if (l != null) {
            l.onConsoleEvent(evt, code, msg);
        }
    }

    private void send(String json) {
        logger.d("send " + json);
        connection.send(json);
    }

    public void setListener(ConsoleListener listener) {
        this.listener = listener;
    }

    public void close() {
        connection.close();
    }

    public void listen(String userId) {
        startListen(userId);
    }

    public void respond(CallResponse response, String peer, String algorithm, String secret,
                        String callId) {
        sendCallResponse(response, peer, algorithm, secret, callId);
    }

    // passive calls: the sid of these messages is the user id of the other side

    public void sendPasvCall(String peer) {
        send(builder.buildPasvCallMessage(peer));
    }

    public void sendPasvCallAck(String peer, String reply) {
        send(builder.buildPasvCallAckMessage(peer, reply));
    }

    public void sendPasvCheck(String peer) {
        send(builder.buildPasvCheckMessage(peer));
    }

    public void sendPasvCheckAck(String peer, boolean reachable) {
        send(builder.buildPasvCheckAckMessage(peer, reachable));
    }

    public void sendPasvHangUp(String peer) {
        send(builder.buildPasvHangUpMessage(peer));
    }

    // signal.CallCallback

    @Override
    public void sendCall(String roomId, String sessionId) {
        send(builder.buildOpenRoomMessage(roomId));
        send(builder.buildCallMessage(sessionId, CLIENT_TYPE));
    }

    @Override
    public void sendCallResponse(CallResponse response, String peer, String algorithm, String secret,
                                 String sessionId) {
        String rejectReason = response == CallResponse.ACCEPT ? "" : response.name();
        send(builder.buildAnswerMessage(response, sessionId, rejectReason, algorithm, secret));
    }

    @Override
    public void openRoom(String roomId) {
        send(builder.buildOpenRoomMessage(roomId));
    }

    @Override
    public void cancelCall(String peer) {
        send(builder.buildLeaveRoomMessage(peer));
    }

    @Override
    public void sendBye(String peer) {
        send(builder.buildLeaveRoomMessage(peer));
    }

    @Override
    public void startListen(String userId) {
        send(builder.buildOpenRoomMessage(userId));
    }

    @Override
    public void stopListen(String userId) {
        send(builder.buildLeaveRoomMessage(userId));
    }

    @Override
    public void sendCallRequest(String peer, String roomId, boolean audio, boolean video) {
        send(builder.buildOpenMediaMessage(peer, roomId, audio, video));
    }

    @Override
    public void requestUdpServer() {
        send(builder.buildUdpSeekMessage());
    }

    /**
     * While media runs, a login after a reconnect must not reset the call.
     */
    @Override
    public void onLiveStarted() {
        builder.disableHeartbeat();
    }

    @Override
    public void onLiveStopped() {
        builder.enableHeartbeat();
    }

    @Override
    public void onReport(String json) {
        send(builder.buildStatisticMessage(json));
    }

    // CometEvent

    @Override
    public void onLoginResult(boolean success, String reason) {
        if (success) {
            notifyConsole(2, 0, null);
        } else {
            notifyConsole(4, 0, reason);
        }
    }

    @Override
    public void onEvent(int type, Object session, Object arg1, Object arg2) {
        ConsoleListener l = listener;
        if (l != null) {
            l.onVideoControlEvent(type, session, arg1, arg2);
        }
    }

    /**
     * The server no longer counts this client as logged in: log in again.
     */
    @Override
    public void onHeartBeatAck(boolean online, boolean open) {
        if (!online) {
            connection.login();
        }
    }

    @Override
    public void onCallEvent(int type, CallSession session, Object arg1, Object arg2) {
    }

    @Override
    public void onOnlineStatus(boolean online, boolean open) {
    }
}
