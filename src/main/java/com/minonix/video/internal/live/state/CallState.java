/*
 * Holds the state of one call at a time, either outgoing via startOutgoing or incoming via answer,
 * and drives video and listener side effects as it moves between idle, connected and ended.
 * activate, reconnect and restore move it to connected; end, finish and onRequestTimeout move it
 * to ended; each checks the current state first, so listeners fire once per change. reset clears
 * the per-call fields and sets state back to savedState, which only activate and end write.
 */
package com.minonix.video.internal.live.state;

import android.text.TextUtils;

import com.minonix.live.player.LiveClient;
import com.minonix.video.internal.callback.CallCallback;
import com.minonix.video.internal.listener.StateListener2;
import com.minonix.video.internal.live.model.call.CallSession;
import com.minonix.video.internal.report.CallReport;
import com.minonix.video.media.CallResponse;

import java.util.Random;
import java.util.UUID;

public class CallState {
    /**
     * Plain int fields used as constants: 0 idle, 1 connected, 2 ended.
     */
    private int STATE_IDLE = 0x0;
    private int STATE_CONNECTED = 0x1;
    private int STATE_ENDED = 0x2;

    private String sessionId;
    private String roomId;
    private String peerId;
    private boolean accepted = false;
    private boolean outgoing = false;
    private boolean pending  = false;
    private String clientType = "";
    private long requestId;

    /**
     * Example: activate, then end, then reset leaves state ENDED, while reconnect then reset
     * returns whatever activate or end last recorded, or IDLE if neither has run.
     */
    private int savedState = STATE_IDLE;
    private int state = STATE_IDLE;

    public CallState() {
        roomId = null;
    }

    /**
     * Marks the call outgoing and awaiting the server, reports the start, and makes a fresh
     * session id before sendCall, so matchesSession can compare later replies against it.
     */
    public void startOutgoing(
            String peerId, String roomId, CallCallback callback, CallReport callReport) {
        outgoing = true;
        pending = true;
        callReport.onCallStart(peerId, roomId);
        sessionId = generateSessionId();
        this.peerId = peerId;
        this.roomId = roomId;
        callback.sendCall(roomId, sessionId);
    }

    public void answer(CallSession callSession, String myId, String myNativeId, String wssUrl,
                       CallCallback callback, CallReport callReport) {
        // Read before accepted is set, so a second answer for the same call resends the acceptance
        // but reports incoming only once; once clientType is "web" it stays so until reset.
        boolean shouldReportIncoming = !accepted;
        peerId = callSession.getPeerId();
        roomId = myId;
        if (!"web".equals(clientType)) {
            clientType = callSession.getClientType();
        }

        if (shouldReportIncoming && callReport != null) {
            callReport.onIncoming(peerId, roomId);
        }

        callback.sendCallResponse(CallResponse.ACCEPT, callSession.getPeerId(), myNativeId, wssUrl,
                callSession.getSessionId());
        accepted = true;
    }

    /**
     * The stored requestId is the one onRequestTimeout later compares against.
     */
    public void acceptRequest(long requestId, CallCallback callCallback, CallReport callReport) {
        pending = false;
        this.requestId = requestId;
        callReport.onAccept();
    }

    public void rejectRequest(String errorMsg, CallCallback callCallback, CallReport callReport) {
        pending = false;
        callReport.onReject(errorMsg);
    }

    /**
     * Only the outgoing side turns on video sending and reports onConnected; an incoming call just
     * changes state. savedState is recorded even when already connected, which reconnect does not
     * do.
     */
    public void activate(LiveClient liveClient, StateListener2 stateListener) {
        if (state != STATE_CONNECTED) {
            if (outgoing) {
                liveClient.setEnableVideoSend(true);
                if (stateListener != null) {
                    stateListener.onConnected();
                }
            }
            state = STATE_CONNECTED;
        }
        savedState = STATE_CONNECTED;
    }

    public void reconnect(LiveClient liveClient, StateListener2 stateListener) {
        if (state != STATE_CONNECTED) {
            if (outgoing) {
                liveClient.setEnableVideoSend(true);
                if (stateListener != null) {
                    stateListener.onConnected();
                }
            }
            state = STATE_CONNECTED;
        }
    }

    /**
     * Outgoing calls stop sending video, accepted incoming calls stop playing it, and onEnded
     * fires for either; a repeat call changes only savedState.
     */
    public void end(LiveClient liveClient, StateListener2 stateListener) {
        if (state != STATE_ENDED) {
            if (outgoing) {
                liveClient.setEnableVideoSend(false);
            } else if (accepted){
                liveClient.setEnableVideoPlay(false);
            }

            if (stateListener != null) {
                stateListener.onEnded();
            }

            state = STATE_ENDED;
        }
        savedState = STATE_ENDED;
    }

    /**
     * A null or empty stored room id never matches, so this is false after reset.
     */
    public boolean isEndedBy(String roomId) {
        return state == STATE_ENDED && !TextUtils.isEmpty(this.roomId) && this.roomId.equals(roomId);
    }

    public boolean isWebClient() {
        return "web".equals(clientType);
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public boolean isConnectedTo(String roomId) {
        return state == STATE_CONNECTED && !TextUtils.isEmpty(this.roomId) && this.roomId.equals(roomId);
    }

    /**
     * Only a connected call is ended here, but onTimeout is reported in every case.
     */
    public void onTimeout(long requestId, LiveClient liveClient, StateListener2 stateListener) {
        if (isConnected()) {
            end(liveClient, stateListener);
        }

        if (stateListener != null) {
            stateListener.onTimeout();
        }
    }

    /**
     * Acts only for the tracked request of an outgoing call; a busy peer, an already ended call or
     * a null listener leaves the state unchanged.
     */
    public void onRequestTimeout(long requestId, boolean isBusy, LiveClient liveClient, StateListener2 stateListener) {
        if (requestId == this.requestId && outgoing) {
            if (stateListener != null && !isBusy && state != STATE_ENDED) {
                stateListener.onEnded();
                liveClient.setEnableVideoSend(false);
                state = STATE_ENDED;
            }
        }
    }

    /**
     * Marks an accepted call connected without touching video and without recording savedState.
     */
    public void restore(long requestId, StateListener2 stateListener) {
        if (accepted) {
            if (state != STATE_CONNECTED) {
                if (stateListener != null) {
                    stateListener.onConnected();
                }
                state = STATE_CONNECTED;
            }
        }
    }

    public void finish(StateListener2 stateListener) {
        if (accepted && state != STATE_ENDED) {
            if (stateListener != null) {
                stateListener.onEnded();
            }

            state = STATE_ENDED;
        }
    }

    /**
     * Example with stored id "123": "123" and "" match, "456" does not; an empty stored id accepts
     * every id.
     */
    public boolean matchesSession(String sessionId) {
        // Not accepted, reject other calls.
        if (!accepted && !outgoing) return false;

        // Check the session id.
        return TextUtils.isEmpty(sessionId) ||
                TextUtils.isEmpty(this.sessionId) ||
                sessionId.equals(this.sessionId);
    }

    public boolean isNativeClient() {
        return !isWebClient();
    }

    /**
     * Incoming calls wait 32000 ms, outgoing ones 30000 ms.
     */
    public int getTimeoutMs() {
        int timeout = 30000;
        if (!outgoing) {
            timeout = 32000;
        }
        return timeout;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isActive() {
        return accepted || outgoing;
    }

    /**
     * The state returns to savedState, not necessarily to idle.
     */
    public void reset() {
        sessionId = null;
        requestId = 0;
        peerId = null;
        roomId = null;
        requestId = 0;
        accepted = false;
        outgoing = false;
        pending = false;
        clientType = "";

        state = savedState;
    }

    /**
     * The id is the decimal hashCode of a random UUID string, so it may start with a minus sign
     * and has at most 11 characters.
     */
    private String generateSessionId() {
        String s = UUID.randomUUID().toString();
        if (!TextUtils.isEmpty(s)) {
            return "" + s.hashCode();
        } else {
            return "" + new Random(System.currentTimeMillis()).nextLong();
        }
    }
}
