/*
 * Models the call_ack reply to a call, carrying the accept or reject decision, a reject reason,
 * and encryption algorithm and secret inside an AnswerBody. The accessors read that body through a
 * lazily cached cast and fall back to false, an empty string or null when the body is not an
 * AnswerBody. deal passes this object to the handler's dealMessage, so the overload is chosen by
 * the static type AnswerMessage.
 */
package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.EncryptionInfo;
import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageHandler;
import com.minonix.video.internal.live.model.MessageType;
import com.minonix.video.internal.live.model.UserMessage;
import com.minonix.video.media.CallResponse;

/**
 * 收到呼叫的消息
 */
public class AnswerMessage extends UserMessage {

    /**
     * Transient cache of the cast body, kept out of serialization.
     */
    private transient AnswerBody mAnswerBody = null;

    public AnswerMessage() {
        super();
        setType(MessageType.CALL_ACK);
    }

    public AnswerMessage(String userId, String bizType, CallResponse reply, final String sid,
                         String rejectReason, String algorithm, String secret) {
        super(MessageType.CALL_ACK, userId, bizType,
                new AnswerBody(reply, sid, rejectReason, algorithm, secret));
    }

    @Override
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }

    private AnswerBody getAnswerBody() {
        // When the body is not an AnswerBody the cache stays null, so the instanceof check runs
        // again on every call.
        if (mAnswerBody == null) {
            MessageBody body = getBody();
            if (body instanceof AnswerBody) {
                mAnswerBody = (AnswerBody) body;
            }
        }
        return mAnswerBody;
    }

    @Override
    public CallSession getCallSession() {
        CallSession callSession = super.getCallSession();
        // Writes the sid onto the shared cached session on every call, replacing whatever sid it
        // held before.
        if (getBody() instanceof AnswerBody) {
            callSession.setSid(((AnswerBody) getBody()).getSid());
        }
        return callSession;
    }

    public boolean isCallAccepted() {
        AnswerBody body = getAnswerBody();
        if (body != null) {
            // Compares with the enum name ignoring case, so "accept" and "ACCEPT" both count; a
            // null reply gives false.
            return CallResponse.ACCEPT.name().equalsIgnoreCase(body.getReply());
        }
        return false;
    }

    public String getRejectReason() {
        AnswerBody body = getAnswerBody();
        if (body != null) {
            return body.getRejectReason();
        }
        return "";
    }

    public EncryptionInfo getEncryption() {
        AnswerBody body = getAnswerBody();
        if (body != null) {
            // Builds a new EncryptionInfo on each call; nativeUserId is 0 unless setNativeUserId
            // was called first.
            return new EncryptionInfo(getNativeUserId(), body.getAlgorithm(), body.getSecret());
        }
        return null;
    }
}
