package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.minonix.live.player.LiveClient;
import com.minonix.video.internal.cache.ValueCache;
import com.minonix.video.internal.net.SerialExecutor;

/**
 * The audio side of a running live engine: takes audio focus and call audio mode while the
 * engine runs (volume from the "volumeScale" setting, in percent), mutes playback while another
 * app holds the focus, and gives everything back when it stops.
 */
public class EngineSession {
    private final AudioManager audioManager;
    private final SerialExecutor executor;
    private LiveClient client;
    private int volumeScale = -1;
    private int savedMode = AudioManager.MODE_NORMAL;
    private boolean savedSpeaker;
    private int savedVolume = -1;
    private boolean running;

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (client != null) {
                        client.setEnableAudioPlay(focusChange > 0);
                    }
                }
            });
        }
    };

    public EngineSession(Context context, SerialExecutor executor) {
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.executor = executor;
    }

    public void configure(ValueCache settings) {
        volumeScale = settings.getIntOrDefault("volumeScale", -1);
    }

    /**
     * The engine's current client.
     */
    public void setClient(LiveClient client) {
        this.client = client;
    }

    public void prepare() {
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * The client the session runs with.
     */
    public void attach(LiveClient client) {
        this.client = client;
    }

    public void start() {
        if (running) {
            return;
        }
        savedMode = audioManager.getMode();
        savedSpeaker = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        if (volumeScale >= 0) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max * Math.min(volumeScale, 100) / 100, 0);
        }
        running = true;
    }

    public void stop() {
        if (!running) {
            return;
        }
        if (savedVolume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            savedVolume = -1;
        }
        audioManager.setSpeakerphoneOn(savedSpeaker);
        audioManager.setMode(savedMode);
        running = false;
    }

    public void detach() {
        audioManager.abandonAudioFocus(focusListener);
    }
}
