package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.AckMessage;
import com.minonix.video.internal.live.model.MessageType;

public class OpenRoomAckMessage extends AckMessage {
    public OpenRoomAckMessage() {
        super(MessageType.OPEN_ACK);
    }
}
