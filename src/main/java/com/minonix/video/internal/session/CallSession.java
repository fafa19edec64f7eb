package com.minonix.video.internal.session;

/**
 * One WebRTC call with a peer. callInfo is the call's sid; caller is set on calls that came in.
 */
public class CallSession {
    public boolean outgoing;
    public String peerId;
    public String caller;
    public String callInfo;

    /**
     * A call the local side starts; the sid is given when the call is sent.
     */
    public CallSession(String peerId) {
        this.peerId = peerId;
    }

    /**
     * A session named by a received message: the peer it came from and its sid.
     */
    public CallSession(String to, String sid) {
        this.peerId = to;
        this.caller = to;
        this.callInfo = sid;
    }

    /**
     * Same peer, and the same sid when both sides know one.
     */
    public boolean matches(CallSession other) {
        if (other == null || peerId == null || !peerId.equals(other.peerId)) {
            return false;
        }
        return callInfo == null || other.callInfo == null || callInfo.equals(other.callInfo);
    }
}
