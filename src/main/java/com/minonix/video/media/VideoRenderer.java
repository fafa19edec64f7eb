package com.minonix.video.media;

/**
 * Receives the decoded frames of the remote video instead of a view.
 */
public interface VideoRenderer {

    /**
     * @param data I420 frame data
     */
    void onFrame(int width, int height, byte[] data);
}
