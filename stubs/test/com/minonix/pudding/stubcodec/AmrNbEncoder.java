/*
 * Stands in for the phone's AMR-NB encoder: the platform codec that Android's AmrInputStream asks
 * MediaCodecList for ("audio/3gpp", 8 kHz mono, 12200 b/s), of which Robolectric ships none. It is
 * not speech coding. Each 20 ms frame (160 samples, 320 bytes of little-endian PCM) becomes one
 * 32-byte frame of the AMR file format in the 12.2 kbit/s mode: the mode's header byte, then 31
 * bytes that are the means of the frame's samples taken in 31 runs, the high byte of each (the last
 * byte keeps the 4 padding bits after the mode's 244 clear). It is registered with the host's codec
 * list and MediaCodec shadow, which forget it after each test.
 */
package com.minonix.pudding.stubcodec;

import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AmrNbEncoder {

    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AMR_NB;
    private static final int SAMPLES = 160;
    private static final int AMR_FRAME_BYTES = 32;
    /** Frame type 7 (12.2 kbit/s) in bits 3 to 6, the quality bit set. */
    private static final byte MODE_12_2 = 0x3C;

    private AmrNbEncoder() {
    }

    /** Lists the encoder in the host's codec list and gives it its work, for the test that runs next. */
    public static void register() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MIME);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        // the MediaCodec shadow finds an encoder's work by the codec's name, so the name is the mime type
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(MIME)
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(true)
                        .build())
                .build());
        ShadowMediaCodec.addEncoder(MIME,
                new ShadowMediaCodec.CodecConfig(SAMPLES * 2, AMR_FRAME_BYTES, AmrNbEncoder::encode));
    }

    /** One AMR frame for each 160 samples in; a short last frame is filled up with silence. */
    private static void encode(ByteBuffer in, ByteBuffer out) {
        in.order(ByteOrder.LITTLE_ENDIAN);
        while (in.remaining() > 1) {
            short[] samples = new short[SAMPLES];
            for (int i = 0; i < SAMPLES && in.remaining() > 1; i++) {
                samples[i] = in.getShort();
            }
            out.put(MODE_12_2);
            for (int run = 0; run < AMR_FRAME_BYTES - 1; run++) {
                int from = run * SAMPLES / (AMR_FRAME_BYTES - 1);
                int to = (run + 1) * SAMPLES / (AMR_FRAME_BYTES - 1);
                int sum = 0;
                for (int i = from; i < to; i++) {
                    sum += samples[i];
                }
                int high = (sum / (to - from)) >> 8;
                out.put((byte) (run == AMR_FRAME_BYTES - 2 ? high & 0xF0 : high));
            }
        }
    }
}
