/*
 * Acknowledgement message created with a ServerAckBody; reason and status are read from that body
 * and come back null whenever the body is any other type.
 */
package com.minonix.video.internal.live.model;

public class AckMessage extends Message2 {
    public AckMessage(String type) {
        super(type, new ServerAckBody());
    }

    public String getReason() {
        if (getBody() instanceof ServerAckBody) {
            return ((ServerAckBody) getBody()).getReason();
        }
        return null;
    }

    public String getStatus() {
        if (getBody() instanceof ServerAckBody) {
            return ((ServerAckBody) getBody()).getStatus();
        }
        return null;
    }
}
