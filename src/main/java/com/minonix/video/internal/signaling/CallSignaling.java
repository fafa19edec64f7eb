package com.minonix.video.internal.signaling;

import android.content.Context;

import com.minonix.video.internal.listener.ConsoleListener;
import com.minonix.video.internal.model.CometEvent;
import com.minonix.video.internal.model.CometModelParser;
import com.minonix.video.internal.model.Config;
import com.minonix.video.internal.net.WsConnection;
import com.minonix.video.internal.report.CallReportListener;
import com.minonix.video.internal.session.CallSession;
import com.minonix.video.media.CallResponse;
import com.minonix.video.media.UserType;
import com.minonix.video.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

import java.util.UUID;

/**
 * Client of the WebRTC signalling server: a websocket that logs in with the credential and
 * exchanges "msg" messages with peers ({type:"msg", to:peer, body:{type, sid, ...}}). Console
 * events: 0 connected, 1 disconnected, 2 logged in, 4 login failed; peer messages go to
 * onControlEvent (0 incoming, 1 bye, 3 accept, 4 reject, 7 mute, 8 sdp, 9 candidate).
 */
public class CallSignaling implements CallReportListener, CometEvent, Config {
    private final Logger logger = Logger.getLogger("CallSignaling");
    private final String userId;
    private final String token;
    private final String bizType;
    private final UserType userType;
    private final CometModelParser parser;
    private final WsConnection connection;
    private volatile ConsoleListener listener;
    private volatile CallSession connectedSession;

    public CallSignaling(Context context, String url, String userId, String token, String bizType,
                         UserType userType, ConsoleListener listener) {
        this.userId = userId;
        this.token = token;
        this.bizType = bizType;
        this.userType = userType;
        this.listener = listener;
        this.parser = new CometModelParser(this);
        this.parser.setCometEvent(this);
        this.connection = new WsConnection(url, this, new WsConnection.Listener() {
            @Override
            public void onOpen() {
                notifyConsole(0, 0, null);
            }

            @Override
            public void onText(String text) {
                String reply = parser.parse(text);
                if (reply != null) {
                    connection.send(reply);
                }
            }

            @Override
            public void onClosed() {
                notifyConsole(1, 0, null);
            }
        });
        connection.connect();
    }

    private void notifyConsole(int evt, int code, String msg) {
        ConsoleListener l = listener;
        if (l != null) {
            l.onConsoleEvent(evt, code, msg);
        }
    }

    public void setListener(ConsoleListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves a call that is still marked connected with a bye, then closes the connection.
     */
    public void close() {
        CallSession session = connectedSession;
        if (session != null) {
            sendHangUp(session);
        }
        connection.close();
    }

    /**
     * Marks session as the call whose media is connected (or no longer is).
     */
    public void setConnected(CallSession session, boolean connected) {
        connectedSession = connected ? session : null;
    }

    public void respond(CallSession session, CallResponse response) {
        sendResponse(session, response);
    }

    public void endCall(CallSession session) {
        sendHangUp(session);
    }

    /**
     * Gives an outgoing session its sid on the first send.
     */
    public void sendCall(CallSession session, String ticket) {
        if (session.callInfo == null) {
            session.callInfo = UUID.randomUUID().toString();
        }
        JSONObject body = body("call", session);
        put(body, "ticket", ticket);
        sendMsg(session, body);
    }

    public void sendResponse(CallSession session, CallResponse response) {
        JSONObject body = body("ack_call", session);
        put(body, "status", response.name().toLowerCase());
        sendMsg(session, body);
    }

    public void sendOffer(CallSession session, String sdp) {
        JSONObject body = body("offer", session);
        put(body, "sdp", sdp);
        sendMsg(session, body);
    }

    public void sendAnswer(CallSession session, String sdp) {
        JSONObject body = body("answer", session);
        put(body, "sdp", sdp);
        sendMsg(session, body);
    }

    public void sendIceCandidate(CallSession session, IceCandidate candidate) {
        JSONObject body = body("candidate", session);
        put(body, "id", candidate.sdpMid);
        put(body, "lable", candidate.sdpMLineIndex);
        put(body, "candidate", candidate.sdp);
        sendMsg(session, body);
    }

    public void sendHangUp(CallSession session) {
        if (session == connectedSession) {
            connectedSession = null;
        }
        sendMsg(session, body("bye", session));
    }

    private JSONObject body(String type, CallSession session) {
        JSONObject body = new JSONObject();
        put(body, "type", type);
        put(body, "sid", session.callInfo);
        return body;
    }

    private void sendMsg(CallSession session, JSONObject body) {
        JSONObject msg = new JSONObject();
        put(msg, "type", "msg");
        put(msg, "to", session.peerId);
        put(msg, "body", body);
        logger.d("send " + msg);
        connection.send(msg.toString());
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String buildLoginMessage() {
        JSONObject login = new JSONObject();
        put(login, "type", "login");
        put(login, "userId", userId);
        put(login, "token", token);
        put(login, "bizType", bizType);
        put(login, "robot", userType == UserType.ROBOT);
        return login.toString();
    }

    @Override
    public String buildHeartbeatMessage() {
        return "{\"type\":\"hb\"}";
    }

    @Override
    public void onReport(String json) {
        JSONObject report = new JSONObject();
        put(report, "type", "statistic");
        put(report, "data", json);
        connection.send(report.toString());
    }

    @Override
    public void onLoginResult(boolean success, String reason) {
        if (success) {
            notifyConsole(2, 0, null);
        } else {
            notifyConsole(4, 0, reason);
        }
    }

    @Override
    public void onCallEvent(int type, CallSession session, Object arg1, Object arg2) {
        ConsoleListener l = listener;
        if (l != null) {
            l.onControlEvent(type, session, arg1, arg2);
        }
    }

    @Override
    public void onEvent(int type, Object session, Object arg1, Object arg2) {
    }

    @Override
    public void onHeartBeatAck(boolean online, boolean open) {
    }

    /**
     * The server no longer counts this client as online: log in again.
     */
    @Override
    public void onOnlineStatus(boolean online, boolean open) {
        if (!online) {
            connection.login();
        }
    }
}
