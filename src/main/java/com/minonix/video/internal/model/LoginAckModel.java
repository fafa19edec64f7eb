package com.minonix.video.internal.model;

public class LoginAckModel extends ModelBase {
    public String status;
    public String reason;

    @Override
    public String dealMessage() {
        mModeDeal.onLoginAck(this);
        return null;
    }
}
