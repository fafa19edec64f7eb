package com.minonix.video.internal.live.model.pasv;

import com.minonix.video.internal.live.model.MessageBody;

/**
 * Passive-call bodies with a status. In these bodies the sid is the user id of the other side.
 */
public class PasvBaseAckBody extends MessageBody {
    protected String status;

    public PasvBaseAckBody(String bodyType, String sid) {
        super(bodyType, sid);
    }

    public String getStatus() {
        return status;
    }
}
