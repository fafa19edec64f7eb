package com.minonix.video.internal.live.model;

/**
 * The server's answer to a request: status "ok" or an error code, with a reason.
 */
public class ServerAckBody extends MessageBody {
    private String status;
    private String reason;

    public ServerAckBody() {
        super("ack");
    }

    protected ServerAckBody(String bodyType) {
        super(bodyType);
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
