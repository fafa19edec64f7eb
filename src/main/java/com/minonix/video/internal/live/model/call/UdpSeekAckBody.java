package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageType;

public class UdpSeekAckBody extends MessageBody {
    private UdpServerAddress udp;

    public UdpSeekAckBody() {
        super(MessageType.UDP_SEEK_ACK);
    }

    public UdpServerAddress getUdp() {
        return udp;
    }
}
