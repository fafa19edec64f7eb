package com.minonix.video.internal.live.model;

public class HeartBeatMessage extends UserMessage {
    public HeartBeatMessage(String userId, String bizType) {
        super(MessageType.HEARTBEAT, userId, bizType, null);
    }
}
