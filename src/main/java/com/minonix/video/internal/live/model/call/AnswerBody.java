package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageType;
import com.minonix.video.media.CallResponse;

/**
 * Answer to a call request: the reply's name, why it was rejected, and how the answering side encrypts
 * its stream.
 */
public class AnswerBody extends MessageBody {
    private String reply;
    private String rejectReason;
    private String algorithm;
    private String secret;

    public AnswerBody(CallResponse reply, String sid, String rejectReason, String algorithm,
                      String secret) {
        super(MessageType.CALL_ACK, sid);
        this.reply = reply != null ? reply.name() : null;
        this.rejectReason = rejectReason;
        this.algorithm = algorithm;
        this.secret = secret;
    }

    public String getReply() {
        return reply;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getSecret() {
        return secret;
    }
}
