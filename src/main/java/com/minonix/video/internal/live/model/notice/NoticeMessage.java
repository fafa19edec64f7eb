/*
 * Models a notice-type message that can hold any body. getHangUpBody returns that body only when
 * it is a HangUpBody and null otherwise, so callers must check for null before using it. deal
 * hands the message to the handler's NoticeMessage overload.
 */
package com.minonix.video.internal.live.model.notice;

import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageHandler;
import com.minonix.video.internal.live.model.MessageType;
import com.minonix.video.internal.live.model.UserMessage;

/**
 * 通知消息
 */
public class NoticeMessage extends UserMessage {

    public NoticeMessage() {
        super();
        setType(MessageType.NOTICE);
    }

    public NoticeMessage(String userId, String bizType, MessageBody body) {
        super(MessageType.NOTICE, userId, bizType, body);
    }

    @Override
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }

    public HangUpBody getHangUpBody() {
        if (getBody() instanceof HangUpBody) {
            return ((HangUpBody) getBody());
        }
        return null;
    }
}
