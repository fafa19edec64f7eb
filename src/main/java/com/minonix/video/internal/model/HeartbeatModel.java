package com.minonix.video.internal.model;

/**
 * A heartbeat from the server; it is answered with an hb_ack.
 */
public class HeartbeatModel extends ModelBase {
    @Override
    public String dealMessage() {
        mModeDeal.onHeartbeat(this);
        return "{\"type\":\"hb_ack\",\"status\":\"online\"}";
    }
}
