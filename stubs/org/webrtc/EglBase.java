// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. Type only: no GL context exists here.
package org.webrtc;

public class EglBase {

    public static class Context {
    }
}
