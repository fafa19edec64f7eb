package com.minonix.video.internal.live.model.p2p;

import com.minonix.video.internal.live.model.MessageBody;

/**
 * Asks for a peer-to-peer connection in call sid; t1 is the local send time.
 */
public class P2pConnBoby extends MessageBody {
    private long t1;

    public P2pConnBoby(String sid, long t1) {
        super("conn", sid);
        this.t1 = t1;
    }
}
