package com.minonix.video.internal.live.model.pasv;

import com.minonix.video.internal.live.model.MessageType;

/**
 * Whether user sid can take a passive call: status "ok" when it can, "off" when not.
 */
public class PasvCheckAckBody extends PasvBaseAckBody {
    public PasvCheckAckBody(String sid, boolean reachable) {
        super(MessageType.MC_CHECK_ACK, sid);
        this.status = reachable ? "ok" : "off";
    }
}
