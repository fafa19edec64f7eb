// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. Keeps the enabled flag, volume scale and recorder of the track.
package org.webrtc;

public class AudioTrack {
    private final String id;
    private boolean enabled = true;
    private int volumeScale = 1;
    private FileRecorder recorder;

    public AudioTrack(String id) {
        this.id = id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void setVolumeScale(int scale) {
        volumeScale = scale;
    }

    public void setRecorder(FileRecorder recorder) {
        this.recorder = recorder;
    }
}
