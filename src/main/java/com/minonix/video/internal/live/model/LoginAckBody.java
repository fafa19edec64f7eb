package com.minonix.video.internal.live.model;

/**
 * Login ack: the id this client has in the media relay, the relay's UDP address and the
 * hardware features the server turns off for this device.
 */
public class LoginAckBody extends ServerAckBody {
    private String registerId;
    private String ip;
    private int uport;
    private boolean disableHwEcho;
    private boolean disableHwNs;
    private boolean disableHwEncoder;
    private boolean disableHwDecoder;

    public LoginAckBody() {
        super("login_ack_body");
    }

    public String getRegisterId() {
        return registerId;
    }

    public String getIp() {
        return ip;
    }

    public int getUport() {
        return uport;
    }

    public boolean isDisableHwEcho() {
        return disableHwEcho;
    }

    public boolean isDisableHwNs() {
        return disableHwNs;
    }

    public boolean isDisableHwEncoder() {
        return disableHwEncoder;
    }

    public boolean isDisableHwDecoder() {
        return disableHwDecoder;
    }
}
