/*
 * A user message fixed to type "mc_call". It reduces its body to a single status string and
 * dispatches itself to the handler overload for its own class.
 */
package com.minonix.video.internal.live.model.pasv;

import com.minonix.video.internal.live.model.UserMessage;
import com.minonix.video.internal.live.model.MessageHandler;
import com.minonix.video.internal.live.model.MessageBody;

public class PasvCallMessage extends UserMessage {
    public PasvCallMessage() {
        super();
        setType("mc_call");
    }

    public PasvCallMessage(String from, String to, MessageBody body) {
        super("mc_call", from, to, body);
    }

    public String getStatus() {
        MessageBody body = getBody();
        // The call-ack check runs first. For example, status "ok" with reply "accept" returns
        // "accept", and status "busy" returns "busy".
        if (body instanceof PasvCallAckBody) {
            PasvCallAckBody ack = (PasvCallAckBody) body;
            String status = ack.getStatus();
            String reply = ack.getReply();
            return "ok".equals(status) ? reply : status;
        }
        if (body instanceof PasvBaseAckBody) {
            return ((PasvBaseAckBody) body).getStatus();
        }
        // A null body, or any body of another type, gives an empty string rather than null.
        return "";
    }

    @Override
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }
}
