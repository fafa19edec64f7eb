package com.minonix.video.internal.live.model.notice;

import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageType;

/**
 * A client left: its user id and the id of its stream in the media relay.
 */
public class HangUpBody extends MessageBody {
    private String clientId;
    private Long nativeId;

    public HangUpBody() {
        super(MessageType.HANGUP);
    }

    public String getClientId() {
        return clientId;
    }

    public Long getNativeId() {
        return nativeId;
    }
}
