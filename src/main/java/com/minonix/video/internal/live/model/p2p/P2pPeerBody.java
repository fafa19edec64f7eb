package com.minonix.video.internal.live.model.p2p;

import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageType;

/**
 * The public UDP address of the peer, for a direct connection.
 */
public class P2pPeerBody extends MessageBody {
    private String ip;
    private int port;

    public P2pPeerBody() {
        super(MessageType.PEER);
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
