/*
 * Turns the identity fixed at construction (user id, business type, device id and token) into JSON
 * strings for outgoing signalling messages. Each build method creates one message object and
 * returns its toJsonString result. Every builder stamps the stored userId and bizType; only the
 * login builder also uses the context, device fields and heartbeat flag. Because the flag is read
 * only in buildLoginMessage, disableHeartbeat or enableHeartbeat must be called before the login
 * message is built to have any effect on it.
 */
package com.minonix.video.internal.live.model;

import android.content.Context;

import com.minonix.video.internal.live.model.call.AnswerMessage;
import com.minonix.video.internal.live.model.call.AnswerOpenMediaMessage;
import com.minonix.video.internal.live.model.call.CallMessage;
import com.minonix.video.internal.live.model.call.LeaveRoomMessage;
import com.minonix.video.internal.live.model.call.OpenMediaMessage;
import com.minonix.video.internal.live.model.call.OpenRoomMessage;
import com.minonix.video.internal.live.model.call.UdpSeekMessage;
import com.minonix.video.internal.live.model.p2p.P2pConnBoby;
import com.minonix.video.internal.live.model.p2p.P2pMessage;
import com.minonix.video.internal.live.model.pasv.PasvCallAckBody;
import com.minonix.video.internal.live.model.pasv.PasvCallBody;
import com.minonix.video.internal.live.model.pasv.PasvCallMessage;
import com.minonix.video.internal.live.model.pasv.PasvCheckAckBody;
import com.minonix.video.internal.live.model.pasv.PasvCheckBody;
import com.minonix.video.internal.live.model.pasv.PasvHangUpBody;
import com.minonix.video.internal.model.Config;
import com.minonix.video.media.CallResponse;
import com.minonix.video.media.UserType;

public class MessageBuilder implements Config {

    private Context context;
    private String userId;
    private UserType userType;
    private String bizType;
    /**
     * Starts true and is read only when a login message is built, so toggling it changes later
     * login messages and nothing already sent.
     */
    private boolean heartbeatEnabled = true;// 开启心跳
    private String deviceId;
    private String deviceToken;

    public MessageBuilder(Context context, String userId, UserType userType, String bizType, String deviceId, String deviceToken) {
        // Stores the application context rather than the caller's, so the builder does not hold on
        // to a shorter-lived component; a null context throws NullPointerException here.
        this.context = context.getApplicationContext();
        this.userType = userType;
        this.userId = userId;
        this.bizType = bizType;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
    }

    @Override
    public String buildLoginMessage() {
        // A null userType counts as not a robot, so only an explicit ROBOT value sets the robot
        // flag in the login message.
        boolean fromRobot = userType != null && userType.equals(UserType.ROBOT);
        return new LoginMessage(context, userId, fromRobot, bizType, deviceId, deviceToken, heartbeatEnabled).toJsonString();
    }

    @Override
    public String buildHeartbeatMessage() {
        // The heartbeat carries only the user id and business type, so it can be built repeatedly
        // without any call state.
        return new HeartBeatMessage(userId, bizType).toJsonString();
    }

    public String buildCallMessage(String sid, String clientType) {
        return new CallMessage(userId, bizType, sid, clientType).toJsonString();
    }

    public String buildAnswerMessage(CallResponse reply, String sid, String rejectReason,
                                     String algorithm, String secret) {
        return new AnswerMessage(userId, bizType, reply, sid, rejectReason, algorithm, secret).toJsonString();
    }

    public String buildOpenRoomMessage(String roomID) {
        return new OpenRoomMessage(userId, bizType, roomID).toJsonString();
    }

    public String buildLeaveRoomMessage(String roomID) {
        return new LeaveRoomMessage(userId, bizType, roomID).toJsonString();
    }

    public String buildOpenMediaMessage(String callUserId, String sid, boolean audio, boolean video) {
        // The peer's id, callUserId, is passed ahead of this builder's own userId, so swapping the
        // two arguments would address the request the wrong way round.
        return new OpenMediaMessage(callUserId, userId, bizType, sid, audio, video).toJsonString();
    }

    public String buildAnswerOpenMediaMessage(CallResponse reply, String sid, String rejectReason,
                                              String algorithm, String secret) {
        return new AnswerOpenMediaMessage(userId, bizType, reply, sid, rejectReason, algorithm, secret).toJsonString();
    }

    public String buildUdpSeekMessage() {
        return new UdpSeekMessage(userId, bizType).toJsonString();
    }

    public String buildPassthroughMessage(String tag, String content) {
        return new PassthroughMessage(userId, bizType, tag, content).toJsonString();
    }

    public String buildStatisticMessage(String statisticData) {
        return new StatisticMessage(userId, bizType, statisticData).toJsonString();
    }

    public String buildPasvCallAckMessage(String sid, String clientType) {
        // The five pasv builders share the PasvCallMessage wrapper with the same userId and
        // bizType, and differ only in the body class they wrap around the sid.
        return new PasvCallMessage(userId, bizType, new PasvCallAckBody(sid, clientType)).toJsonString();
    }

    public String buildPasvCallMessage(String sid) {
        return new PasvCallMessage(userId, bizType, new PasvCallBody(sid)).toJsonString();
    }

    public String buildPasvCheckMessage(String sid) {
        return new PasvCallMessage(userId, bizType, new PasvCheckBody(sid)).toJsonString();
    }

    public String buildPasvCheckAckMessage(String sid, boolean reachable) {
        return new PasvCallMessage(userId, bizType, new PasvCheckAckBody(sid, reachable)).toJsonString();
    }

    public String buildPasvHangUpMessage(String sid) {
        return new PasvCallMessage(userId, bizType, new PasvHangUpBody(sid)).toJsonString();
    }

    /**
     * t1 travels in the P2P connection body next to the sid.
     */
    public String buildP2pConnMessage(String sid, long t1) {
        return new P2pMessage(userId, bizType, new P2pConnBoby(sid, t1)).toJsonString();
    }

    /**
     * Only affects login messages built after this call.
     */
    public void disableHeartbeat() {
        heartbeatEnabled = false;
    }

    public void enableHeartbeat(){
        heartbeatEnabled = true;
    }
}
