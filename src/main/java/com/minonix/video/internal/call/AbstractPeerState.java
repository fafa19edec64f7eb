/*
 * Runs one peer call as a chain of state objects, where each event method returns the state that
 * should become current. The base class ignores any event it does not handle, and a hang up moves
 * to IdleState. The main path is InitialState, then PreparingState (which fetches ICE servers),
 * then StandbyState or HandshakeState, then ConnectingState, then ConnectedState. Every state
 * shares the PeerClient context, its stateMachine timeout and its taskQueue. Each constructor
 * receives the state it replaces, so it can carry over buffered ICE candidates or stop the
 * previous state's pending work.
 */
package com.minonix.video.internal.call;

import com.minonix.video.media.VideoAddress;
import com.minonix.video.media.VideoPeer;
import com.minonix.video.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

public class AbstractPeerState implements PeerState {
    public static Logger log = Logger.getLogger("PeerState");

    protected PeerClient context = null;

    /**
     * Every transition runs this first. The shared call timeout is cancelled here, so
     * HandshakeState and ConnectingState must schedule it again after super returns. Leaving
     * PreparingState also removes its queued ICE-server fetch, so that fetch cannot fire for a
     * state that is no longer current.
     */
    public AbstractPeerState(PeerClient context, AbstractPeerState lastState) {
        this.context = context;
        this.context.stateMachine.cancelTimeout();

        if (lastState instanceof PreparingState) {
            ((PreparingState) lastState).cancelFetch();
        }
    }

    @Override
    public AbstractPeerState hangUp() {
        return new IdleState(context, this);
    }

    @Override
    public AbstractPeerState connect(VideoAddress address) {
        return this;
    }

    @Override
    public AbstractPeerState acceptPeer(VideoPeer address) {
        return this;
    }

    @Override
    public AbstractPeerState addCandidate(IceCandidate candidate) {
        return this;
    }

    @Override
    public AbstractPeerState callPeer(VideoPeer address) {
        return this;
    }

    @Override
    public AbstractPeerState removeCandidate(IceCandidate candidate) {
        return this;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    /**
     * PeerStateMachine.reset() installs this state. Only connect leads out of it, into
     * PreparingState for the given address.
     */
    public static class InitialState extends AbstractPeerState {

        public InitialState(PeerClient context) {
            super(context, null);
        }

        @Override
        public AbstractPeerState connect(VideoAddress address) {
            return new PreparingState(context, this, address);
        }
    }

    public static class PreparingState extends AbstractPeerState {
        private final int timeoutMs = 60 * 1000;
        private VideoAddress address;
        private TurnServerFetcher fetcher;
        /**
         * The list stays empty until a fetch succeeds, and a non-empty list marks the fetch as
         * done.
         */
        private List<PeerConnection.IceServer> iceServers = new ArrayList<>();

        /**
         * Holds the peer and direction recorded by acceptPeer or callPeer while the fetch is still
         * running. If this is still null when servers arrive, the machine enters StandbyState
         * instead of HandshakeState.
         */
        private VideoPeer peer = null;
        private boolean initiator;
        /**
         * The delay is doubled before each retry and capped at 60 s, so the retries wait 2, 4, 8,
         * 16 and 32 s, then 60 s each after that.
         */
        private int retryDelayMs = 1000;

        private Runnable fetchTask = new Runnable() {
            @Override
            public void run() {
                // Stops a duplicate run once servers have already been obtained.
                if (!iceServers.isEmpty()) {
                    return;
                }
                // While this task sat queued, the machine may have left this state through a hang
                // up or an error. Running it then would build a connection for a state that is no
                // longer current.
                if (context.stateMachine.getState() != PreparingState.this) {
                    return;
                }
                // The fetch runs synchronously on the task queue's thread, and an empty result is
                // treated as a failure that triggers a retry.
                iceServers = fetcher.fetchIceServers();
                if (iceServers.isEmpty()) {
                    retryDelayMs = Math.min(2 * retryDelayMs, 60 * 1000);
                    context.taskQueue.enqueue(fetchTask, retryDelayMs);
                } else {
                    // The peer connection is created before the transition, so it already exists
                    // when the next state's constructor calls into the client.
                    context.createPeerConnection(iceServers);
                    if (peer != null) {
                        context.stateMachine.enterHandshake(peer, initiator);
                    } else {
                        context.stateMachine.enterStandby();
                    }
                }
            }
        };

        public PreparingState(PeerClient context, AbstractPeerState lastState, VideoAddress address) {
            super(context, lastState);
            log.d("prepare");

            this.address = address;
            // The fetcher is tied to the address URL, and the first fetch is queued at once.
            this.fetcher = new TurnServerFetcher(context.context, this.address.getUrl());

            scheduleFetch();
        }

        private void scheduleFetch() {
            context.taskQueue.execute(fetchTask);
        }

        /**
         * The base constructor calls this when the machine moves out of this state, so a queued
         * retry does not run afterwards.
         */
        public void cancelFetch() {
            context.taskQueue.remove(fetchTask);
        }

        @Override
        public AbstractPeerState acceptPeer(VideoPeer peer) {
            // A later acceptPeer or callPeer overwrites the peer and flag set earlier. The flag
            // reaches enterHandshake as its answerCall argument.
            this.peer = peer;
            this.initiator = true;
            return this;
        }

        @Override
        public AbstractPeerState callPeer(VideoPeer peer) {
            this.peer = peer;
            this.initiator = false;
            return this;
        }

        @Override
        public AbstractPeerState hangUp() {
            // Removing the task first stops any pending retry, and the base method then moves to
            // IdleState.
            context.taskQueue.remove(fetchTask);
            return super.hangUp();
        }

        @Override
        public boolean isBusy() {
            return true;
        }
    }

    /**
     * This state is reached when ICE servers are ready but no peer is known yet. It waits for
     * acceptPeer or callPeer to start the handshake.
     */
    public static class StandbyState extends AbstractPeerState {

        private LinkedList<IceCandidate> candidates = new LinkedList<>();

        public StandbyState(PeerClient context, AbstractPeerState lastState) {
            super(context, lastState);
            log.d("Standby");
        }

        @Override
        public AbstractPeerState acceptPeer(VideoPeer peer) {
            return new HandshakeState(context, this, peer, true);
        }

        @Override
        public AbstractPeerState callPeer(VideoPeer peer) {
            return new HandshakeState(context, this, peer, false);
        }

        @Override
        public AbstractPeerState removeCandidate(IceCandidate candidate) {
            // Candidates received here are held and then sent in one batch when HandshakeState
            // starts. A null candidate is dropped.
            if (candidate != null) {
                candidates.add(candidate);
            }
            return this;
        }

        @Override
        public boolean isBusy() {
            return true;
        }
    }

    public static class HandshakeState extends AbstractPeerState {
        private VideoPeer peer = null;
        private LinkedList<IceCandidate> pendingCandidates = new LinkedList<>();

        /**
         * The steps run in this order: start or answer the call, send the candidates buffered by
         * StandbyState, restart the timeout that the base constructor just cancelled, then add the
         * local tracks.
         */
        public HandshakeState(PeerClient context, AbstractPeerState lastState, VideoPeer peer, boolean answerCall) {
            super(context, lastState);
            log.d("Handshake");

            this.peer = peer;
            if(!answerCall) {
                context.answerCall(this.peer);
            } else {
                context.startOutgoingCall(this.peer);
            }

            // candidates
            transferStandbyCandidates(lastState);

            // timeout
            context.stateMachine.scheduleTimeout();

            // tracks
            context.addLocalTracks();
        }

        /**
         * Only a StandbyState predecessor carries buffered candidates. Coming straight from
         * PreparingState, there is nothing to send.
         */
        private void transferStandbyCandidates(AbstractPeerState lastState) {
            if (lastState instanceof StandbyState) {
                StandbyState standbyState = (StandbyState) lastState;
                if (!standbyState.candidates.isEmpty()) {
                    context.sendIceCandidates(standbyState.candidates);
                }
            }
        }

        @Override
        public AbstractPeerState addCandidate(IceCandidate candidate) {
            // Candidates are buffered until ConnectingState applies them, and the base call simply
            // returns this state.
            if (candidate != null)
                pendingCandidates.add(candidate);

            return super.addCandidate(candidate);
        }

        @Override
        public AbstractPeerState removeCandidate(IceCandidate candidate) {
            // During the handshake, each candidate passed here is sent at once as a one-element
            // list.
            context.sendIceCandidates(new LinkedList<>(Arrays.asList(candidate)));
            return this;
        }

    }

    public static class ConnectingState extends AbstractPeerState {
        /**
         * Entering this state applies the candidates buffered during the handshake and restarts
         * the 30 s timeout, which now bounds the ICE connection. Reaching ConnectedState cancels
         * it through the base constructor.
         */
        public ConnectingState(PeerClient context, AbstractPeerState lastState) {
            super(context, lastState);
            log.d("Connecting");

            // Buffered candidates are applied in one batch, and later ones go straight to the
            // client through addCandidate.
            if (lastState instanceof AbstractPeerState.HandshakeState) {
                AbstractPeerState.HandshakeState state = (AbstractPeerState.HandshakeState) lastState;
                if (!state.pendingCandidates.isEmpty()) {
                    context.addIceCandidates(state.pendingCandidates);
                }
            }

            // ice timeout
            context.stateMachine.scheduleTimeout();
        }

        @Override
        public AbstractPeerState addCandidate(IceCandidate candidate) {
            // From this state on, each candidate is applied immediately as a one-element list
            // instead of being buffered.
            context.addIceCandidates(new LinkedList<>(Arrays.asList(candidate)));
            return this;
        }

        @Override
        public AbstractPeerState removeCandidate(IceCandidate candidate) {
            context.sendIceCandidates(new LinkedList<>(Arrays.asList(candidate)));
            return this;
        }
    }

    /**
     * The base constructor cancels the running timeout when this state is entered, and nothing
     * here schedules it again.
     */
    public static class ConnectedState extends AbstractPeerState {

        public ConnectedState(PeerClient context, AbstractPeerState lastState) {
            super(context, lastState);
            log.d("Connected");
        }

        @Override
        public AbstractPeerState callPeer(VideoPeer peer) {
            return this;
        }
    }

    public static class ErrorState extends AbstractPeerState {

        public ErrorState(PeerClient context, AbstractPeerState lastState) {
            super(context, lastState);
            log.d("Error");
            // The client is reset as soon as this state is constructed.
            context.resetClient();
        }

    }

    /**
     * Entered on hang up; the client is released once, on entry. This state ignores every event
     * afterwards, hangUp included, so repeated hang ups do not release the client again.
     */
    public static class IdleState extends AbstractPeerState {
        public IdleState(PeerClient context, AbstractPeerState lastState) {
            super(context, lastState);
            context.releaseClient();
        }

        @Override
        public AbstractPeerState connect(VideoAddress address) {
            return this;
        }

        @Override
        public AbstractPeerState acceptPeer(VideoPeer address) {
            return this;
        }

        @Override
        public AbstractPeerState addCandidate(IceCandidate candidate) {
            return this;
        }

        @Override
        public AbstractPeerState callPeer(VideoPeer address) {
            return this;
        }

        @Override
        public AbstractPeerState removeCandidate(IceCandidate candidate) {
            return this;
        }

        @Override
        public AbstractPeerState hangUp() {
            return this;
        }
    }
}
