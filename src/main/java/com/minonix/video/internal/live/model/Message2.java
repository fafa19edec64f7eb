package com.minonix.video.internal.live.model;

import com.google.gson.Gson;

/**
 * A message of the live signalling protocol: "type" names the message, the body carries its
 * data and, for call messages, the call's sid.
 */
public class Message2 {
    private String type;
    private MessageBody body;

    public Message2() {
    }

    public Message2(String type, MessageBody body) {
        this.type = type;
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MessageBody getBody() {
        return body;
    }

    /**
     * The sid of the call this message belongs to, or null when its body has none.
     */
    public String getCallId() {
        return body != null ? body.getSid() : null;
    }

    /**
     * Subclasses call their own handler overload.
     */
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
