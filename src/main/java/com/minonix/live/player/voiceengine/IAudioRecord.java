package com.minonix.live.player.voiceengine;

import java.nio.ByteBuffer;

/**
 * The audio recorder the voice engine records calls with; AudioRecord's methods.
 */
public interface IAudioRecord {
    boolean hasAudioSessionId();

    int getState();

    int getRecordingState();

    int getAudioSessionId();

    int getAudioFormat();

    int getChannelCount();

    int getSampleRate();

    int getMinBufferSize();

    int read(ByteBuffer byteBuffer, int sizeInBytes);

    void startRecording();

    void stop();

    void release();

    /**
     * Only used when hasReadCallbackMethod() is true: the recorder then pushes its data.
     */
    void setRecordCallback(AudioRecordCallback callback);

    boolean hasReadCallbackMethod();
}
