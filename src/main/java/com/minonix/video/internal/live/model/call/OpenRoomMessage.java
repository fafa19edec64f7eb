package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.MessageType;
import com.minonix.video.internal.live.model.UserMessage;

/**
 * Opens a room (named by its owner's user id) to take calls in it.
 */
public class OpenRoomMessage extends UserMessage {
    private String roomId;

    public OpenRoomMessage(String userId, String bizType, String roomId) {
        super(MessageType.OPEN, userId, bizType, null);
        this.roomId = roomId;
    }
}
