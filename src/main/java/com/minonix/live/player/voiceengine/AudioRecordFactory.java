/*
 * Builds IAudioRecord instances, preferring an AudioRecordCreator registered through
 * setGlobalFactory and otherwise wrapping a new platform AudioRecord in AudioRecordAndroid. The
 * creator is held weakly, so creation falls back to the platform path once nothing else keeps it
 * reachable.
 */
package com.minonix.live.player.voiceengine;

import android.content.Context;
import android.media.AudioRecord;

import java.lang.ref.WeakReference;

public abstract class AudioRecordFactory {
     /**
      * Starts empty, so get() yields null and the platform path is used until a creator is set.
      */
     static WeakReference<AudioRecordCreator> mGlobalFactory = new WeakReference<AudioRecordCreator>(null);

    public static void setGlobalFactory(AudioRecordCreator audioRecordCreator) {
        mGlobalFactory = new WeakReference<>(audioRecordCreator);
    }

    static IAudioRecord createAudioRecord(Context context, int audioSource,
                                                  int sampleRateInHz, int channelConfig, int audioFormat,
                                                  int bufferSizeInBytes){
        // Reading the reference once into a local keeps the null check and the call on the same
        // object.
        AudioRecordCreator creator = mGlobalFactory.get();
        if (creator != null) {
            return  creator.createAudioRecord(context, audioSource,
                    sampleRateInHz, channelConfig, audioFormat,
                    bufferSizeInBytes);
        } else {
            // The arguments are forwarded unchanged, and the platform constructor may throw
            // IllegalArgumentException for invalid settings.
            AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                    channelConfig , audioFormat, bufferSizeInBytes);
            return  new AudioRecordAndroid(audioRecord);
        }
    }
}
