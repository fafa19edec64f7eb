package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.MessageType;
import com.minonix.video.internal.live.model.UserMessage;

/**
 * Leaves a room, ending any call in it.
 */
public class LeaveRoomMessage extends UserMessage {
    private String roomId;

    public LeaveRoomMessage(String userId, String bizType, String roomId) {
        super(MessageType.CHECKOUT, userId, bizType, null);
        this.roomId = roomId;
    }
}
