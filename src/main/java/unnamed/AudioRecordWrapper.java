package unnamed;

import android.media.AudioRecord;

import com.minonix.live.player.voiceengine.AudioRecordAndroid;

/**
 * Gives the voice engine an AudioRecord that the app created (VideoCall.setAudioRecordCreator).
 */
public class AudioRecordWrapper extends AudioRecordAndroid {
    public AudioRecordWrapper(AudioRecord audioRecord) {
        super(audioRecord);
    }
}
