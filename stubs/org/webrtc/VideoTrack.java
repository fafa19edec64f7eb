// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. Keeps the renderers and recorder attached to the track.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class VideoTrack {
    private final String id;
    private final VideoSource source;
    private final List<VideoRenderer> renderers = new LinkedList<VideoRenderer>();
    private FileRecorder recorder;

    public VideoTrack(String id, VideoSource source) {
        this.id = id;
        this.source = source;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void setRecorder(FileRecorder recorder) {
        this.recorder = recorder;
    }
}
