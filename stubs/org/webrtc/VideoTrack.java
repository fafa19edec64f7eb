// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. Keeps the renderers and recorder attached to the
// track and hands its frames to the renderers.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack {
    private final String id;
    private final VideoSource source;
    private final List<VideoRenderer> renderers = new CopyOnWriteArrayList<VideoRenderer>();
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

    /** A decoded frame of the track, drawn by each renderer. */
    void renderFrame(int width, int height) {
        for (VideoRenderer renderer : renderers) {
            renderer.callbacks.renderFrame(width, height);
        }
    }
}
