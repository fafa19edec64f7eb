/*
 * Defines integer codes for call states and end reasons, which a single callback delivers together
 * as one state and reason pair.
 */
package com.minonix.video.internal.listener;

public interface StateListener {

    int STATE_IDLE = 0x00;
    int STATE_CONNECTED = 0x01;
    int STATE_CALLING = 0x02;
    int STATE_RINGING = 0x03;
    int STATE_ENDED = 0x04;


    int REASON_NONE = 0x00;
    int REASON_TIMEOUT = 0x01;
    int REASON_REJECTED = 0x02;
    int REASON_BUSY = 0x03;
    int REASON_ERROR = 0x04;

    void onStateChanged(int state, int reason);

}
