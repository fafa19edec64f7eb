package com.minonix.video.internal.model;

public class HeatbeatAckModel extends ModelBase {
    public String status;

    @Override
    public String dealMessage() {
        mModeDeal.onHeartbeatAck(this);
        return null;
    }
}
