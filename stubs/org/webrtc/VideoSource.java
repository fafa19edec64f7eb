// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. Video from a capturer; keeps whether it runs.
package org.webrtc;

public class VideoSource {
    private VideoCapturerAndroid capturer;
    private boolean running = true;
    private boolean cpuAdaptation = true;

    public VideoSource(VideoCapturerAndroid capturer) {
        this.capturer = capturer;
    }

    public void setCpuAdaptation(boolean enable) {
        cpuAdaptation = enable;
    }

    public void stop() {
        running = false;
    }

    public void restart() {
        running = true;
    }

    public void dispose() {
        running = false;
        capturer = null;
    }
}
