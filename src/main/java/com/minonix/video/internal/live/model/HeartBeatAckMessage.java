/*
 * Heartbeat acknowledgement: online means status "ok" in any letter case, so "OK" counts, and the
 * open flag is false unless the body is a HeartBeatAckBody.
 */
package com.minonix.video.internal.live.model;

public class HeartBeatAckMessage extends AckMessage {

    public HeartBeatAckMessage() {
        super("hb_ack");
    }

    @Override
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }

    public boolean isOnline() {
        return "ok".equalsIgnoreCase(getStatus());
    }

    public boolean isOpen() {
        if (getBody() instanceof HeartBeatAckBody) {
            return ((HeartBeatAckBody) getBody()).isOpen();
        }

        return false;
    }
}
