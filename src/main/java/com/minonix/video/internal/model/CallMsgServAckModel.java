package com.minonix.video.internal.model;

/**
 * The server's ack of a message sent to a peer; a status other than "ok" says why it was not
 * delivered.
 */
public class CallMsgServAckModel extends ModelBase {
    public String status;

    @Override
    public String dealMessage() {
        mModeDeal.onServerAck(this);
        return null;
    }
}
