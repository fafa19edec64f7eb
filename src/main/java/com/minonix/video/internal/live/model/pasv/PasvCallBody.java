package com.minonix.video.internal.live.model.pasv;

import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageType;

/**
 * Asks the user sid to call this side.
 */
public class PasvCallBody extends MessageBody {
    public PasvCallBody(String sid) {
        super(MessageType.MC_CALL, sid);
    }
}
