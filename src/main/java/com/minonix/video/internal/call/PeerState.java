package com.minonix.video.internal.call;

import com.minonix.video.media.VideoAddress;
import com.minonix.video.media.VideoPeer;

import org.webrtc.IceCandidate;

/**
 * The events a state of a WebRTC call takes; each returns the state that follows.
 */
public interface PeerState {
    AbstractPeerState hangUp();

    AbstractPeerState connect(VideoAddress address);

    AbstractPeerState acceptPeer(VideoPeer peer);

    AbstractPeerState callPeer(VideoPeer peer);

    AbstractPeerState addCandidate(IceCandidate candidate);

    AbstractPeerState removeCandidate(IceCandidate candidate);

    boolean isBusy();
}
