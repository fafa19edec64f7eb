package com.minonix.video.internal.live.model;

/**
 * Heartbeat ack; "open" tells whether the own room is open.
 */
public class HeartBeatAckBody extends ServerAckBody {
    private boolean open;

    public HeartBeatAckBody() {
        super("hb_ack");
    }

    public boolean isOpen() {
        return open;
    }
}
