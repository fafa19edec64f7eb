package com.minonix.video.internal.callback;

import com.minonix.video.media.CallResponse;

/**
 * The signalling a call's state needs: sending the call request and answering one.
 */
public interface CallCallback {

    /**
     * Calls into the room roomId; sessionId becomes the call's sid.
     */
    void sendCall(String roomId, String sessionId);

    /**
     * Answers call sessionId of peer; algorithm and secret say how the answering side encrypts its
     * stream (empty when rejecting).
     */
    void sendCallResponse(CallResponse response, String peer, String algorithm, String secret,
                          String sessionId);
}
