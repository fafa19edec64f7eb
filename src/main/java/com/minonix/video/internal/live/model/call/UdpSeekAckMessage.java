package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.Message2;
import com.minonix.video.internal.live.model.MessageHandler;
import com.minonix.video.internal.live.model.MessageType;

/**
 * The UDP media server the server assigned.
 */
public class UdpSeekAckMessage extends Message2 {
    public UdpSeekAckMessage() {
        super(MessageType.UDP_SEEK_ACK, new UdpSeekAckBody());
    }

    /**
     * Null when the body is not a UdpSeekAckBody.
     */
    public UdpServerAddress getUdp() {
        if (getBody() instanceof UdpSeekAckBody) {
            return ((UdpSeekAckBody) getBody()).getUdp();
        }
        return null;
    }

    @Override
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }
}
