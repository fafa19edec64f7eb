package com.minonix.video.internal.live.model;

/**
 * The media a peer opens in a call: its audio codecs (';'-separated) and whether audio and video
 * are wanted.
 */
public class CallAcceptInfo {
    private String codecs;
    private boolean audio;
    private boolean video;

    public CallAcceptInfo(String codecs, boolean audio, boolean video) {
        this.codecs = codecs;
        this.audio = audio;
        this.video = video;
    }

    public String getCodecs() {
        return codecs;
    }

    public boolean isAudioAccepted() {
        return audio;
    }

    public boolean isVideoAccepted() {
        return video;
    }
}
