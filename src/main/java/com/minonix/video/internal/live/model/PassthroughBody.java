package com.minonix.video.internal.live.model;

/**
 * Data relayed unchanged to the peer; "type" says what the data is.
 */
public class PassthroughBody extends MessageBody {
    private String data;
    private String type;

    public PassthroughBody(String data, String type) {
        super("passthrough");
        this.data = data;
        this.type = type;
    }

    public String getData() {
        return data;
    }
}
