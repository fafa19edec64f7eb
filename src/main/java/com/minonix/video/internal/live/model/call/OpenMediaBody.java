package com.minonix.video.internal.live.model.call;

import com.minonix.video.internal.live.model.MessageBody;
import com.minonix.video.internal.live.model.MessageType;

/**
 * Asks the peer to open media in a running call: which of audio and video, and the audio codecs
 * the sender can take.
 */
public class OpenMediaBody extends MessageBody {
    private String callUserId;
    private boolean audio;
    private boolean video;
    private String acodec;

    public OpenMediaBody(String callUserId, String sid, boolean audio, boolean video) {
        super(MessageType.OPEN_MEDIA, sid);
        this.callUserId = callUserId;
        this.audio = audio;
        this.video = video;
        this.acodec = MessageType.AUDIO_CODECS;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    public String getAcodec() {
        return acodec;
    }
}
