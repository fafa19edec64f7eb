package com.minonix.live.player.voiceengine;

/**
 * Receiver of the data of a recorder that pushes it (IAudioRecord.hasReadCallbackMethod()).
 */
public interface AudioRecordCallback {
}
