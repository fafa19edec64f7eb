package com.minonix.video.media;

import android.content.Context;
import android.media.AudioRecord;

/**
 * Lets the app supply the AudioRecord used by calls, for example one shared with its own
 * recording. The arguments are those of the AudioRecord constructor.
 */
public interface AudioRecordCreator {
    AudioRecord createAudioRecord(Context context, int audioSource, int sampleRateInHz,
                                  int channelConfig, int audioFormat, int bufferSizeInBytes);
}
