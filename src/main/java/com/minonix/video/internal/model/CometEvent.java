package com.minonix.video.internal.model;

import com.minonix.video.internal.session.CallSession;

/**
 * What the parsers report to their signalling client. The live parser uses onEvent, the WebRTC
 * parser onCallEvent.
 */
public interface CometEvent {
    void onLoginResult(boolean success, String reason);

    void onEvent(int type, Object session, Object arg1, Object arg2);

    void onHeartBeatAck(boolean online, boolean open);

    void onCallEvent(int type, CallSession session, Object arg1, Object arg2);

    void onOnlineStatus(boolean online, boolean open);
}
