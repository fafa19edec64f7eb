package com.minonix.video.internal.live.state;

import com.minonix.live.player.LiveClient;
import com.minonix.video.media.VideoRenderer;

/**
 * Hands the engine's remote frames to the app's VideoRenderer; the renderer can be swapped or
 * removed while the engine holds the bridge.
 */
public class RemoteRendererBridge implements LiveClient.RemoteVideoRenderer {
    private volatile VideoRenderer renderer;

    public RemoteRendererBridge() {
    }

    public void setRenderer(VideoRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onFrame(int width, int height, byte[] data) {
        VideoRenderer r = renderer;
        if (r != null) {
            r.onFrame(width, height, data);
        }
    }
}
