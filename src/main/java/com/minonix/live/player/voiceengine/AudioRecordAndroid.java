/*
 * Adapts a platform AudioRecord to IAudioRecord by forwarding most calls directly. It reports
 * session ids only on API 16 and later, always reports a minimum buffer size of 0, and supports no
 * read callback.
 */
package com.minonix.live.player.voiceengine;

import android.media.AudioRecord;
import android.os.Build;

import java.nio.ByteBuffer;

public class AudioRecordAndroid implements IAudioRecord{
    private  AudioRecord mAudioRecord = null;

    public AudioRecordAndroid(AudioRecord audioRecord){
        mAudioRecord = audioRecord;
    }

    @Override
    public boolean hasAudioSessionId() {
        // Audio session ids exist on the platform only from API level 16.
        return Build.VERSION.SDK_INT >= 16;
    }

    @Override
    public int getState() {
        return mAudioRecord.getState();
    }

    @Override
    public int getRecordingState() {
        return mAudioRecord.getRecordingState();
    }

    @Override
    public int getAudioSessionId() {
        // The guard keeps the session id call off older platforms, and 0 is returned there
        // instead.
        if (Build.VERSION.SDK_INT < 16) {
            return 0;
        } else {
            return mAudioRecord.getAudioSessionId();
        }
    }

    @Override
    public int getAudioFormat() {
        return  mAudioRecord.getAudioFormat();
    }

    @Override
    public int getChannelCount() {
        return  mAudioRecord.getChannelCount();
    }

    @Override
    public int getSampleRate() {
        return mAudioRecord.getSampleRate();
    }

    @Override
    public int getMinBufferSize() {
        // Returns 0 whatever the wrapped record's configuration.
        return 0;
    }

    @Override
    public int read(ByteBuffer byteBuffer, int sizeInBytes) {
        // Passes through AudioRecord's result: the byte count read, or a negative error code.
        return mAudioRecord.read(byteBuffer, sizeInBytes);
    }

    @Override
    public void startRecording() {
        mAudioRecord.startRecording();
    }

    @Override
    public void stop() {
        mAudioRecord.stop();
    }

    @Override
    public void release() {
        mAudioRecord.release();
    }

    @Override
    public void setRecordCallback(AudioRecordCallback _callback) {
        // The callback is discarded, which matches hasReadCallbackMethod returning false, so audio
        // is obtained only through read.
        return;
    }

    @Override
    public boolean hasReadCallbackMethod() {
        return  false;
    }
}
