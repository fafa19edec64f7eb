// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. Hands a track's frames to where they are drawn.
package org.webrtc;

public class VideoRenderer {

    /** Where the frames of a track are drawn. */
    public interface Callbacks {
        void renderFrame(int width, int height);
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
