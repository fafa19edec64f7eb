package com.minonix.video.internal.live.model;

/**
 * Carries a call report (JSON text) to the server.
 */
public class StatisticMessage extends UserMessage {
    private String data;

    public StatisticMessage(String userId, String bizType, String data) {
        super(MessageType.STATISTIC, userId, bizType, null);
        this.data = data;
    }
}
