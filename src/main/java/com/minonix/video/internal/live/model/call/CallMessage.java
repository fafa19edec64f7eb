/*
 * Models an outgoing or received call request whose CallBody carries the sid, the client type and
 * an audio codec. getCallSession copies the sid and client type from the body onto the cached
 * session from UserMessage, and getACodec reads the codec, returning null when the body is not a
 * CallBody.
 */
package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageHandler;
import com.minonix.video.internal.live.model.MessageType;
import com.minonix.video.internal.live.model.UserMessage;

/**
 * 发起呼叫的消息
 */
public class CallMessage extends UserMessage {

    public CallMessage() {
        super();
        setType(MessageType.CALL);
    }

    public CallMessage(String userId, String bizType, String sid, String clientType) {
        super(MessageType.CALL, userId, bizType, new CallBody(sid, clientType));
    }

    @Override
    public CallSession getCallSession() {
        CallSession callSession = super.getCallSession();
        // With any other body type the session keeps only the user id and business type set by
        // UserMessage.
        if (getBody() instanceof CallBody) {
            callSession.setSid(((CallBody) getBody()).getSid());
            callSession.setClientType(((CallBody) getBody()).getClientType());
        }
        return callSession;
    }

    public String getACodec() {
        MessageBody body = getBody();
        if (body instanceof CallBody) {
            return ((CallBody) body).getAcodec();
        }
        return null;
    }

    @Override
    public void deal(MessageHandler handler) {
        // Passing this picks the handler overload for CallMessage at compile time.
        handler.dealMessage(this);
    }
}
