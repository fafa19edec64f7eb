package com.minonix.video.internal.live.model.p2p;

import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageHandler;
import com.minonix.video.internal.live.model.MessageType;
import com.minonix.video.internal.live.model.UserMessage;

/**
 * Peer-to-peer set-up: sent with a P2pConnBoby, received with the peer's address (P2pPeerBody).
 */
public class P2pMessage extends UserMessage {
    public P2pMessage() {
        super();
        setType(MessageType.P2P);
    }

    public P2pMessage(String userId, String bizType, MessageBody body) {
        super(MessageType.P2P, userId, bizType, body);
    }

    public boolean isPeerMessage() {
        return getBody() instanceof P2pPeerBody;
    }

    /**
     * Null when this is not a peer message.
     */
    public P2pPeerBody getPeer() {
        return isPeerMessage() ? (P2pPeerBody) getBody() : null;
    }

    @Override
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }
}
