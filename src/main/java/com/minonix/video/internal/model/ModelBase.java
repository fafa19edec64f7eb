package com.minonix.video.internal.model;

/**
 * A parsed WebRTC signalling message; "type" names its kind.
 */
public abstract class ModelBase {
    public String type;

    /**
     * Set by the parser before dealMessage; not part of the JSON.
     */
    public transient CometCallback mModeDeal;

    /**
     * Reports the message to mModeDeal.
     *
     * @return a reply to send back to the server, or null
     */
    public abstract String dealMessage();
}
