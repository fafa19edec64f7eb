package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.MessageHandler;
import com.minonix.video.internal.live.model.MessageType;
import com.minonix.video.internal.live.model.UserMessage;

/**
 * The peer hung up.
 */
public class HangupMessage extends UserMessage {
    public HangupMessage() {
        super();
        setType(MessageType.HANGUP);
    }

    @Override
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }
}
