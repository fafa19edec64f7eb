package com.minonix.video.internal.live.model.pasv;

import com.minonix.video.internal.live.model.MessageType;

/**
 * Ends or withdraws a passive call with user sid.
 */
public class PasvHangUpBody extends PasvBaseAckBody {
    public PasvHangUpBody(String sid) {
        super(MessageType.MC_HANGUP, sid);
    }
}
