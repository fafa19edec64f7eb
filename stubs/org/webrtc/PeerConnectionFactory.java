// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. It makes the other stand-ins.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
    private static String fieldTrials;
    private static Context appContext;
    private EglBase eglBase;

    public static void initializeFieldTrials(String trials) {
        fieldTrials = trials;
    }

    public static boolean initializeAndroidGlobals(Context context, boolean initializeVideo,
                                                   boolean videoCodecHwAcceleration, boolean hwCodec) {
        appContext = context.getApplicationContext();
        return true;
    }

    public PeerConnectionFactory() {
    }

    public void setVideoHwAccelerationOptions(EglBase eglBase) {
        this.eglBase = eglBase;
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(config, constraints, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(VideoCapturerAndroid capturer, MediaConstraints constraints) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public FileRecorder createFileRecorder() {
        return new FileRecorder();
    }

    public void dispose() {
        eglBase = null;
    }
}
