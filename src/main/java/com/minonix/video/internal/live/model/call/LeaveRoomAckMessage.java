package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.AckMessage;
import com.minonix.video.internal.live.model.MessageType;

public class LeaveRoomAckMessage extends AckMessage {
    public LeaveRoomAckMessage() {
        super(MessageType.CHECKOUT_ACK);
    }
}
