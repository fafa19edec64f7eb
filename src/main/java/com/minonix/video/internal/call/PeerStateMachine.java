/*
 * Holds the current peer state, forwards each call event to it, and stores whatever state that
 * call returns as the new current state. The state is null until reset() installs InitialState, so
 * forwarded events are no-ops that return null before then. The enter* methods force transitions
 * from outside the event flow; PreparingState's fetch task uses them once ICE servers arrive. One
 * 30 s timeout task is shared by all states and reports error code 7 through the client when it
 * fires. State constructors cancel that timeout, and HandshakeState and ConnectingState schedule
 * it again.
 */
package com.minonix.video.internal.call;

import com.minonix.video.media.VideoAddress;
import com.minonix.video.media.VideoPeer;

import org.webrtc.IceCandidate;

public class PeerStateMachine implements PeerState {
    private AbstractPeerState state = null;
    private PeerClient context = null;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            context.onError(7, "video call timeout.");
        }
    };

    public PeerStateMachine(PeerClient context) {
        this.context = context;
    }

    AbstractPeerState getState() {
        return state;
    }

    @Override
    public AbstractPeerState connect(VideoAddress address) {
        if(state != null) {
            state = state.connect(address);
        }
        return state;
    }

    @Override
    public boolean isBusy() {
        // With no state installed yet, the machine reports not busy.
        if (state == null) {
            return false;
        }
        return state.isBusy();
    }

    public boolean isInitialState() {
        return state instanceof AbstractPeerState.InitialState;
    }

    @Override
    public AbstractPeerState hangUp() {
        if(state != null) {
            state = state.hangUp();
        }
        return state;
    }

    @Override
    public AbstractPeerState acceptPeer(VideoPeer address) {
        if(state != null) {
            state = state.acceptPeer(address);
        }
        return state;
    }

    @Override
    public AbstractPeerState callPeer(VideoPeer address) {
        if(state != null) {
            state = state.callPeer(address);
        }
        return state;
    }

    @Override
    public AbstractPeerState addCandidate(IceCandidate candidate) {
        if(state != null) {
            state = state.addCandidate(candidate);
        }
        return state;
    }

    @Override
    public AbstractPeerState removeCandidate(IceCandidate candidate) {
        if(state != null) {
            state = state.removeCandidate(candidate);
        }
        return state;
    }

    public void enterStandby() {
        this.state = new AbstractPeerState.StandbyState(context, this.state);
    }

    public void enterHandshake(VideoPeer peer, boolean answerCall) {
        this.state = new AbstractPeerState.HandshakeState(context, this.state, peer, answerCall);
    }

    public void reset() {
        this.state = new AbstractPeerState.InitialState(context);
    }

    public void enterConnected() {
        this.state = new AbstractPeerState.ConnectedState(context, this.state);
    }

    public void enterConnecting() {
        this.state = new AbstractPeerState.ConnectingState(context, this.state);
    }

    public void reportError(int code, String reason) {
        new AbstractPeerState.ErrorState(context, this.state);
    }

    public void scheduleTimeout() {
        // Removing the task before enqueueing restarts the 30 s window from now, instead of
        // leaving an earlier deadline in place. Locking on the task keeps a concurrent schedule
        // and cancel from interleaving.
        synchronized (timeoutTask) {
            context.taskQueue.remove(timeoutTask);
            context.taskQueue.enqueue(timeoutTask, 30000);
        }
    }

    public void cancelTimeout() {
        synchronized (timeoutTask) {
            context.taskQueue.remove(timeoutTask);
        }
    }
}
