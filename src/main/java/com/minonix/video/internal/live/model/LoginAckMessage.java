/*
 * Login acknowledgement whose success test needs the status to be exactly "ok" in lower case,
 * unlike the heartbeat check, which ignores case.
 */
package com.minonix.video.internal.live.model;

public class LoginAckMessage extends AckMessage {
    private LiveConfig mRegistration = null;

    public LoginAckMessage() {
        super("login_ack");
    }

    @Override
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }

    public boolean isSuccess() {
        return "ok".equals(getStatus());
    }

    /**
     * The LiveConfig is built once from a LoginAckBody and then cached; with any other body the
     * result is null and the check runs again on every call.
     */
    public LiveConfig getRegistration() {
        if (mRegistration != null) {
            return mRegistration;
        }

        if (getBody() instanceof LoginAckBody) {
            LoginAckBody ackBody = (LoginAckBody) getBody();
            mRegistration = new LiveConfig(ackBody.getRegisterId(),
                    ackBody.getIp(),
                    ackBody.getUport(),
                    ackBody.isDisableHwEcho(),
                    ackBody.isDisableHwNs(),
                    ackBody.isDisableHwEncoder(),
                    ackBody.isDisableHwDecoder());
        }
        return mRegistration;
    }
}
