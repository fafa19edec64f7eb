package com.minonix.video.internal.session;

import android.content.Context;
import android.media.AudioManager;

/**
 * Routes call audio to the loudspeaker while a call runs and puts the audio mode back after it.
 */
public class AudioRouter {
    private final AudioManager audioManager;
    private final Runnable onChange;
    private boolean active = false;
    private int savedMode = AudioManager.MODE_NORMAL;
    private boolean savedSpeaker = false;

    private AudioRouter(Context context, Runnable onChange) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.onChange = onChange;
    }

    /**
     * @param onChange run after each change of the route
     */
    public static AudioRouter create(Context context, Runnable onChange) {
        return new AudioRouter(context.getApplicationContext(), onChange);
    }

    public void activate() {
        if (active) {
            return;
        }
        savedMode = audioManager.getMode();
        savedSpeaker = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        active = true;
        notifyChange();
    }

    public void release() {
        if (!active) {
            return;
        }
        audioManager.setSpeakerphoneOn(savedSpeaker);
        audioManager.setMode(savedMode);
        active = false;
        notifyChange();
    }

    /**
     * The current AudioManager mode (0 = MODE_NORMAL).
     */
    public int getMode() {
        return audioManager.getMode();
    }

    private void notifyChange() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
