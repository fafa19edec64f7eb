package com.minonix.pudding.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.activity.MinonixVideoActivity;
import com.minonix.pudding.lib.voicechange.Constant;
import com.minonix.pudding.stubcodec.AmrNbEncoder;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The voice changer on the video screen, from the recording to the changed sound the robot gets. The
 * app encodes that sound to AMR with Android's hidden AmrInputStream, which asks MediaCodec for an
 * AMR-NB encoder: the stand-in for the phone's (AmrNbEncoder) is registered for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceChangerTest extends ServerTest {

    private static final double TONE = 300;

    /** When the recorder was last read; the recording thread has ended once it stays still. */
    private final AtomicLong lastRead = new AtomicLong();

    @Before
    public void amrEncoder() {
        AmrNbEncoder.register();
    }

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** A microphone that hears a steady tone, 20 ms of it a read, in real time. */
    private void toneInTheRoom() {
        long[] played = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                size = Math.min(size, Constant.FREQUENCY / 50);
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * TONE * played[0]++ / Constant.FREQUENCY));
                }
                lastRead.set(System.currentTimeMillis());
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    /** Samples, and their frequency from the zero crossings. */
    private static double frequency(short[] pcm) {
        int crossings = 0;
        for (int i = 1; i < pcm.length; i++) {
            if ((pcm[i - 1] < 0) != (pcm[i] < 0)) {
                crossings++;
            }
        }
        return crossings / 2.0 / pcm.length * Constant.FREQUENCY;
    }

    private static short[] recorded(File pieces) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; new File(pieces, Constant.RECORD_FILE_PICE_PREFIX + i + Constant.RECORD_FILE_PICE_SUFFIX).exists(); i++) {
            all.write(Files.readAllBytes(new File(pieces, Constant.RECORD_FILE_PICE_PREFIX + i + Constant.RECORD_FILE_PICE_SUFFIX).toPath()));
        }
        short[] pcm = new short[all.size() / 2];
        ByteBuffer.wrap(all.toByteArray()).order(ByteOrder.BIG_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }

    private static short[] wavSamples(File wav) throws IOException {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        short[] pcm = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }

    private static File only(String dir, String suffix) {
        File[] files = new File(dir).listFiles((d, name) -> name.endsWith(suffix));
        return files == null || files.length != 1 ? null : files[0];
    }

    /** Holds the record button for a second and a half, until the recording has ended. */
    private void recordASecondAndAHalf(View record) {
        lastRead.set(0);
        touch(record, MotionEvent.ACTION_DOWN);
        idleUntil(() -> lastRead.get() != 0);
        long pressed = SystemClock.uptimeMillis();
        idleUntil(() -> SystemClock.uptimeMillis() - pressed >= 1500);
        touch(record, MotionEvent.ACTION_UP);
        idleUntil(() -> System.currentTimeMillis() - lastRead.get() > 300);
    }

    /** An AMR file: its header, then a 32-byte frame (12.2 kbit/s) for each 20 ms of the WAV's samples (not its 44-byte header). */
    private static void assertAmrOf(File wav, byte[] amr) {
        assertEquals("#!AMR\n", new String(amr, 0, 6, StandardCharsets.ISO_8859_1));
        assertEquals(6 + 32 * ((wav.length() - 44 + 319) / 320), amr.length);
    }

    @Test
    public void aRecordingSentInTheLoliVoiceIsHigherAndFasterAndReachesTheRobot() throws Exception {
        loggedInUser("9801", "secret1");
        String robotId = pairedRobot();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        toneInTheRoom();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.startMinonixVideoActivity(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<MinonixVideoActivity> screen = Robolectric.buildActivity(MinonixVideoActivity.class, intent).setup();
        MinonixVideoActivity video = screen.get();

        // the panel's buttons wait for the robot's video
        idleUntil(video::isVideoConnected);
        video.findViewById(R.id.im_change_voice).performClick();
        idleUntil(() -> video.findViewById(R.id.record_container) != null);
        TextView tips = video.findViewById(R.id.voice_break_tips);
        assertEquals("Hold to record, then pick a voice", tips.getText().toString());

        // a tap is too short to keep
        View record = video.findViewById(R.id.record_container);
        touch(record, MotionEvent.ACTION_DOWN);
        idleUntil(() -> lastRead.get() != 0);
        touch(record, MotionEvent.ACTION_UP);
        assertEquals("Recording too short", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> System.currentTimeMillis() - lastRead.get() > 300);

        recordASecondAndAHalf(record);
        assertEquals("Tap a face to hear that voice", tips.getText().toString());

        video.findViewById(R.id.btn_voice_loli).performClick();
        // the menu's second button is send
        ((ViewGroup) video.findViewById(R.id.tts_menu)).getChildAt(1).performClick();
        idleUntil(() -> server.talks().voices(robotId).size() == 1);

        File[] recordings = new File(Constant.RECORD_FILE_PICE_DIR).listFiles();
        assertEquals(2, recordings.length);
        // each recording has its own folder, named by its start time
        Arrays.sort(recordings);
        short[] before = recorded(recordings[1]);
        short[] after = wavSamples(only(Constant.RECORD_FILE_DIR, Constant.RECORD_FILE_NAME_SUFFIX_WAV));
        assertTrue(before.length > Constant.FREQUENCY / 2);
        assertEquals(TONE, frequency(before), 5);
        // loli: pitch 8 semitones up and rate +22 % (higher and faster together)
        assertEquals(TONE * 1.22 * Math.pow(2, 8 / 12.0), frequency(after), 15);
        // (the changer holds back its last 60 ms or so, as SoundTouch does without a flush)
        assertEquals(before.length / 1.22, after.length, 600);

        // the same tone again, sent in the uncle's voice
        recordASecondAndAHalf(record);
        video.findViewById(R.id.btn_voice_uncle).performClick();
        ((ViewGroup) video.findViewById(R.id.tts_menu)).getChildAt(1).performClick();
        idleUntil(() -> server.talks().voices(robotId).size() == 2);
        File[] wavs = new File(Constant.RECORD_FILE_DIR).listFiles((d, name) -> name.endsWith(Constant.RECORD_FILE_NAME_SUFFIX_WAV));
        Arrays.sort(wavs);
        assertAmrOf(wavs[0], server.talks().voices(robotId).get(0));
        assertAmrOf(wavs[1], server.talks().voices(robotId).get(1));
        assertFalse(Arrays.equals(server.talks().voices(robotId).get(0), server.talks().voices(robotId).get(1)));
        screen.pause().stop().destroy();
    }
}
