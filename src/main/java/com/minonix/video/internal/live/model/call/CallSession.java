package com.minonix.video.internal.live.model.call;

/**
 * The call a message belongs to: the peer (userId), the room the call runs in (named by the
 * peer) and, from its CallBody, the call's sid and the peer's client type. It is the call message
 * itself as the SDK passes it around, so listeners can read it either way.
 */
public class CallSession extends CallMessage {

    public CallSession(String userId, String bizType) {
        super(userId, bizType, null, null);
    }

    private CallBody callBody() {
        return (CallBody) getBody();
    }

    public void setSid(String sid) {
        callBody().setSid(sid);
    }

    public void setClientType(String clientType) {
        callBody().setClientType(clientType);
    }

    public String getSessionId() {
        return callBody().getSid();
    }

    public String getClientType() {
        return callBody().getClientType();
    }

    public String getPeerId() {
        return getUserId();
    }

    public String getRoomId() {
        return getUserId();
    }
}
