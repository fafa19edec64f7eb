// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. 
package org.webrtc;

public class AudioSource {
    private boolean disposed;

    public void dispose() {
        disposed = true;
    }
}
