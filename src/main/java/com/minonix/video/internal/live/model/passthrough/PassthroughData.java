package com.minonix.video.internal.live.model.passthrough;

/**
 * Data a peer relays through the server; "type" names its kind.
 */
public class PassthroughData {
    private String type;

    public String getType() {
        return type;
    }
}
