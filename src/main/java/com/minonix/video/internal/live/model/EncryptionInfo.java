package com.minonix.video.internal.live.model;

/**
 * How to decrypt the stream of one peer: algorithm and key.
 */
public class EncryptionInfo {
    public long streamId;
    public String type;
    public String key;

    public EncryptionInfo(long streamId, String type, String key) {
        this.streamId = streamId;
        this.type = type;
        this.key = key;
    }
}
