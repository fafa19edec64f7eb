package com.minonix.video.internal.model;

/**
 * One method per kind of WebRTC signalling message; a parsed model calls the one for itself.
 */
public interface CometCallback {
    void onHeartbeatAck(HeatbeatAckModel model);

    void onHeartbeat(HeartbeatModel model);

    void onLoginAck(LoginAckModel model);

    void onServerAck(CallMsgServAckModel model);

    void onIncomingCall(String to, IncomingCallBody body);

    void onCallAck(String to, CallAckBody body);

    void onAnswer(String to, AnswerBody body);

    void onOffer(String to, OfferBody body);

    void onMute(String to, MuteBody body);

    void onCandidate(String to, CandidateBody body);

    void onBye(String to, ByeBody body);
}
