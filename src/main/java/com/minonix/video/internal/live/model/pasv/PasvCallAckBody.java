package com.minonix.video.internal.live.model.pasv;

import com.minonix.video.internal.live.model.MessageType;

/**
 * Answer to a passive call: reply is "accept", "reject" or "busy". The server adds its status.
 */
public class PasvCallAckBody extends PasvBaseAckBody {
    private String reply;

    public PasvCallAckBody(String sid, String reply) {
        super(MessageType.MC_CALL_ACK, sid);
        this.reply = reply;
    }

    public String getReply() {
        return reply;
    }
}
