package com.minonix.video.internal.live.model;

/**
 * Body of a Message2; "bodyType" names its kind. Call bodies carry the call's sid.
 */
public class MessageBody {
    private String bodyType;
    private String sid;

    public MessageBody(String bodyType) {
        this.bodyType = bodyType;
    }

    public MessageBody(String bodyType, String sid) {
        this.bodyType = bodyType;
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
