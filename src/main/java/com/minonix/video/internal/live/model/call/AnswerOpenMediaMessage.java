/*
 * Models the open_media_ack reply to a mid-call request to add media, holding the decision and the
 * encryption algorithm and secret in an AnswerOpenMediaBody. Like AnswerMessage, it caches the
 * cast body lazily and falls back to false or null when the body has another type. Unlike
 * AnswerMessage, it does not override getCallSession, so the session it returns carries no sid.
 */
package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.EncryptionInfo;
import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageHandler;
import com.minonix.video.internal.live.model.MessageType;
import com.minonix.video.internal.live.model.UserMessage;
import com.minonix.video.media.CallResponse;

/**
 * 通话中打开媒体请求回复消息
 */
public class AnswerOpenMediaMessage extends UserMessage {

    private transient AnswerOpenMediaBody mAnswerBody = null;

    public AnswerOpenMediaMessage() {
        super();
        setType(MessageType.OPEN_MEDIA_ACK);
    }

    public AnswerOpenMediaMessage(String userId, String bizType, CallResponse reply, final String sid,
                                  String rejectReason, String algorithm, String secret) {
        super(MessageType.OPEN_MEDIA_ACK, userId, bizType,
                new AnswerOpenMediaBody(reply, sid, rejectReason, algorithm, secret));
    }

    @Override
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }

    /**
     * The cache is filled only when the body really is an AnswerOpenMediaBody; otherwise each call
     * checks the type again.
     */
    private AnswerOpenMediaBody getAnswerBody() {
        if (mAnswerBody == null) {
            MessageBody body = getBody();
            if (body instanceof AnswerOpenMediaBody) {
                mAnswerBody = (AnswerOpenMediaBody) body;
            }
        }
        return mAnswerBody;
    }

    public boolean isAccepted() {
        AnswerOpenMediaBody body = getAnswerBody();
        if (body != null) {
            // Accepted only when the reply matches the ACCEPT enum name ignoring case; a null
            // reply gives false.
            return CallResponse.ACCEPT.name().equalsIgnoreCase(body.getReply());
        }
        return false;
    }

    public EncryptionInfo getEncryption() {
        AnswerOpenMediaBody body = getAnswerBody();
        if (body != null) {
            // Returns a fresh object on each call, using the native user id currently set on the
            // message.
            return new EncryptionInfo(getNativeUserId(), body.getAlgorithm(), body.getSecret());
        }
        return null;
    }
}
