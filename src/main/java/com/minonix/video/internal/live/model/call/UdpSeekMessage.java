package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.MessageType;
import com.minonix.video.internal.live.model.UserMessage;

/**
 * Asks the server for a (new) UDP media server.
 */
public class UdpSeekMessage extends UserMessage {
    public UdpSeekMessage(String userId, String bizType) {
        super(MessageType.UDP_SEEK, userId, bizType, null);
    }
}
