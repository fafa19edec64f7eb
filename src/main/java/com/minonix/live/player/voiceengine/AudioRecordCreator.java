package com.minonix.live.player.voiceengine;

import android.content.Context;

/**
 * Makes the recorders of the voice engine; see AudioRecordFactory.setGlobalFactory.
 */
public interface AudioRecordCreator {
    IAudioRecord createAudioRecord(Context context, int audioSource, int sampleRateInHz,
                                   int channelConfig, int audioFormat, int bufferSizeInBytes);
}
