// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. It keeps its descriptions, streams and
// candidates and writes SDP from its local streams. The remote description's m-lines make the remote
// stream. ICE is one datagram to the first remote candidate's address (the relay): back within 2 s it
// makes the connection CONNECTED (else FAILED), and plain test frames then go to the remote video
// track's renderers, 10 a second, until dispose().
package org.webrtc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

public class PeerConnection {

    public enum IceConnectionState {
        NEW,
        CONNECTED,
        FAILED,
        DISCONNECTED
    }

    public enum IceGatheringState {
        NEW,
        COMPLETE
    }

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_REMOTE_OFFER
    }

    public enum TcpCandidatePolicy {
        DISABLED
    }

    public enum BundlePolicy {
        MAXBUNDLE
    }

    public enum RtcpMuxPolicy {
        REQUIRE
    }

    public enum ContinualGatheringPolicy {
        GATHER_CONTINUALLY
    }

    public enum IceTransportsType {
        ALL
    }

    public enum KeyType {
        ECDSA
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public IceTransportsType iceTransportsType;
        public int audioJitterBufferMaxPackets;
        public boolean audioJitterBufferFastAccelerate;
        public int iceConnectionReceivingTimeout;
        public KeyType keyType;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final RTCConfiguration config;
    private final MediaConstraints constraints;
    private final Observer observer;
    private final List<MediaStream> localStreams = new LinkedList<MediaStream>();
    private final List<IceCandidate> remoteCandidates = new LinkedList<IceCandidate>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private final long sessionId = System.currentTimeMillis();
    private int version = 1;
    private MediaStream remoteStream;
    private boolean checking;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private volatile boolean disposed;

    PeerConnection(RTCConfiguration config, MediaConstraints constraints, Observer observer) {
        this.config = config;
        this.constraints = constraints;
        this.observer = observer;
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    /**
     * Needs the remote description first, like WebRTC.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null) {
            return false;
        }
        if (!checking) {
            checking = true;
            connect(candidate);
        }
        return remoteCandidates.add(candidate);
    }

    /** Checks the candidate on a thread of its own; once connected, that thread sends the frames. */
    private void connect(final IceCandidate candidate) {
        Thread media = new Thread(new Runnable() {
            @Override
            public void run() {
                iceState = reach(candidate) ? IceConnectionState.CONNECTED : IceConnectionState.FAILED;
                if (!disposed) {
                    observer.onIceConnectionChange(iceState);
                }
                while (iceState == IceConnectionState.CONNECTED && !disposed) {
                    for (VideoTrack track : remoteStream.videoTracks) {
                        track.renderFrame(320, 180);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "webrtc-media");
        media.setDaemon(true);
        media.start();
    }

    /** One datagram to the candidate's address ("candidate:1 1 udp prio ip port typ ..."), answered within 2 s. */
    private static boolean reach(IceCandidate candidate) {
        String[] fields = candidate.sdp.split(" ");
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(2000);
            byte[] check = "ice check".getBytes("UTF-8");
            socket.send(new DatagramPacket(check, check.length, InetAddress.getByName(fields[4]), Integer.parseInt(fields[5])));
            socket.receive(new DatagramPacket(new byte[check.length], check.length));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer to answer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, buildSdp()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ?
                SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ?
                SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        if (remoteStream == null) {
            remoteStream = new MediaStream("ARDAMS");
            if (sdp.description.contains("m=audio")) {
                remoteStream.addTrack(new AudioTrack("ARDAMSa0"));
            }
            if (sdp.description.contains("m=video")) {
                remoteStream.addTrack(new VideoTrack("ARDAMSv0", null));
            }
            observer.onAddStream(remoteStream);
        }
        sdpObserver.onSetSuccess();
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public void dispose() {
        disposed = true;
        localStreams.clear();
        remoteCandidates.clear();
    }

    /**
     * One m-line per local track kind, without transport candidates.
     */
    private String buildSdp() {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(sessionId).append(' ').append(version++).append(" IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n");
        boolean audio = false;
        boolean video = false;
        for (MediaStream stream : localStreams) {
            audio |= !stream.audioTracks.isEmpty();
            video |= !stream.videoTracks.isEmpty();
        }
        if (audio) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                    .append("a=rtpmap:111 opus/48000/2\r\n");
        }
        if (video) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 100 107\r\n")
                    .append("a=rtpmap:100 VP8/90000\r\n")
                    .append("a=rtpmap:107 H264/90000\r\n");
        }
        return sdp.toString();
    }
}
