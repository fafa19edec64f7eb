package com.minonix.video.internal.live.model.pasv;

import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageType;

/**
 * Asks whether user sid can take a passive call.
 */
public class PasvCheckBody extends MessageBody {
    public PasvCheckBody(String sid) {
        super(MessageType.MC_CHECK, sid);
    }
}
