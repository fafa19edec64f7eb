package com.minonix.video.media;

/**
 * Address of the signalling server a client connects to.
 */
public class VideoAddress {
    private String url;

    public VideoAddress(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
