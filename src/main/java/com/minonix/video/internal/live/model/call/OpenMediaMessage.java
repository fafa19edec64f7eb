package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.CallAcceptInfo;
import com.minonix.video.internal.live.model.MessageHandler;
import com.minonix.video.internal.live.model.MessageType;
import com.minonix.video.internal.live.model.UserMessage;

public class OpenMediaMessage extends UserMessage {

    public OpenMediaMessage() {
        super();
        setType(MessageType.OPEN_MEDIA);
    }

    public OpenMediaMessage(String callUserId, String userId, String bizType, String sid,
                            boolean audio, boolean video) {
        super(MessageType.OPEN_MEDIA, userId, bizType, new OpenMediaBody(callUserId, sid, audio, video));
    }

    @Override
    public CallSession getCallSession() {
        CallSession callSession = super.getCallSession();
        if (getBody() instanceof OpenMediaBody) {
            callSession.setSid(getBody().getSid());
        }
        return callSession;
    }

    /**
     * Null when the body is not an OpenMediaBody.
     */
    public CallAcceptInfo getMediaOpt() {
        if (getBody() instanceof OpenMediaBody) {
            OpenMediaBody body = (OpenMediaBody) getBody();
            return new CallAcceptInfo(body.getAcodec(), body.isAudio(), body.isVideo());
        }
        return null;
    }

    @Override
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }
}
