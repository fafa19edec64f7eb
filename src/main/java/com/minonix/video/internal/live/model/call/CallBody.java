package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageType;

/**
 * Body of a call request: sid, the caller's client type ("web" for browsers) and the audio
 * codecs it can send.
 */
public class CallBody extends MessageBody {
    private String clientType;
    private String acodec;

    public CallBody(String sid, String clientType) {
        super(MessageType.CALL, sid);
        this.clientType = clientType;
        this.acodec = MessageType.AUDIO_CODECS;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getAcodec() {
        return acodec;
    }
}
