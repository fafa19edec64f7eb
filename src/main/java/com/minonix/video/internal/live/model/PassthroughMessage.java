/*
 * Passthrough message between users; its payload is the PassthroughBody data string, read back as
 * "" for any other body, and the sender is the inherited user id.
 */
package com.minonix.video.internal.live.model;

//extend from {@link UserMessage} to tell from which user this message.
public class PassthroughMessage extends UserMessage {
    public PassthroughMessage(){
        setType("passthrough");
    }
    /**
     * from and to go to UserMessage, and the body wraps the text together with its own type value.
     */
    public PassthroughMessage(String from, String to, String message, String type) {
        super("passthrough", from, to, new PassthroughBody(message, type));
    }

    @Override
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }

    public String getMessage() {
        if (getBody() instanceof PassthroughBody) {
            return ((PassthroughBody) getBody()).getData();
        }

        return "";
    }

    public String getFrom() {
        return getUserId();
    }
};
