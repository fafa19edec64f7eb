package com.minonix.video.media;

/**
 * Answers to a call request. The names travel over the wire and are compared by name().
 */
public enum CallResponse {
    ACCEPT,
    REJECT,
    BUSY,
    HALL_STATE_OPEN,
    ERROR
}
