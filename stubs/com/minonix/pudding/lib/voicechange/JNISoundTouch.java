/*
 * Stand-in for the JNI wrapper of the SoundTouch library (native, not served by any Maven
 * registry). Plain Java, with SoundTouch's meaning of the settings: the rate changes speed and
 * pitch together, the tempo only the speed, the pitch only the pitch. The input is first resampled
 * (linear interpolation) by rate x pitch, which moves the pitch, then stretched in time without
 * moving the pitch (WSOLA: Hann-windowed frames overlapped at half their length, each taken where
 * it best continues the one before) to the length tempo and rate ask for. Like SoundTouch it holds
 * back the last few milliseconds until more input comes; there is no flush.
 */
package com.minonix.pudding.lib.voicechange;

public class JNISoundTouch {

    /** Stretch frame length in samples (32 ms at 8 kHz); frames overlap by half. */
    private static final int FRAME = 256;
    private static final int HOP = FRAME / 2;
    /** How far a frame may move from its nominal place to fit the one before. */
    private static final int SEEK = 64;
    private static final float[] WINDOW = new float[FRAME];

    static {
        for (int i = 0; i < FRAME; i++) {
            WINDOW[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / FRAME));
        }
    }

    private float tempoChange;
    private float rateChange;
    private int pitchSemiTones;

    /** Resampling: input not yet used and the read position in it. */
    private short[] pending = new short[0];
    private double position;

    /** Stretching: resampled samples from absolute index stretchBase on. */
    private float[] stretchIn = new float[0];
    private long stretchBase;
    /** Nominal start of the next frame and start of the frame taken last (-1 before the first). */
    private double nominal;
    private long lastStart = -1;
    private final float[] overlap = new float[FRAME];

    public void setSampleRate(int sampleRate) {
    }

    public void setChannels(int channels) {
    }

    /**
     * Percent, e.g. 50 plays 1.5 times as fast at the same pitch.
     */
    public void setTempoChange(float tempoChange) {
        this.tempoChange = tempoChange;
    }

    public void setPitchSemiTones(int pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
    }

    /**
     * Percent; speed and pitch change together, like a tape played faster.
     */
    public void setRateChange(float rateChange) {
        this.rateChange = rateChange;
    }

    /**
     * Adds mono 16-bit samples to the input.
     */
    public void putSamples(short[] samples, int length) {
        short[] joined = new short[pending.length + length];
        System.arraycopy(pending, 0, joined, 0, pending.length);
        System.arraycopy(samples, 0, joined, pending.length, length);
        pending = joined;
    }

    /**
     * All output the input so far allows; an empty array once it is drained.
     */
    public short[] receiveSamples() {
        double rate = 1 + rateChange / 100.0;
        double tempo = 1 + tempoChange / 100.0;
        double pitch = Math.pow(2, pitchSemiTones / 12.0);
        if (rate <= 0) {
            rate = 1;
        }
        if (tempo <= 0) {
            tempo = 1;
        }
        appendStretchInput(resample(rate * pitch));
        return stretch(pitch / tempo);
    }

    /** Reads the pending input with the given step: step 2 gives half the samples an octave up. */
    private float[] resample(double step) {
        int count = 0;
        if (pending.length > 1 && position < pending.length - 1) {
            count = (int) Math.ceil((pending.length - 1 - position) / step);
        }
        float[] out = new float[count];
        for (int i = 0; i < count; i++) {
            int index = (int) position;
            double frac = position - index;
            out[i] = (float) (pending[index] * (1 - frac) + pending[index + 1] * frac);
            position += step;
        }
        // keep the samples the next interpolation still needs
        int consumed = Math.min((int) position, pending.length);
        short[] rest = new short[pending.length - consumed];
        System.arraycopy(pending, consumed, rest, 0, rest.length);
        pending = rest;
        position -= consumed;
        return out;
    }

    private void appendStretchInput(float[] samples) {
        float[] joined = new float[stretchIn.length + samples.length];
        System.arraycopy(stretchIn, 0, joined, 0, stretchIn.length);
        System.arraycopy(samples, 0, joined, stretchIn.length, samples.length);
        stretchIn = joined;
    }

    private float at(long index) {
        return stretchIn[(int) (index - stretchBase)];
    }

    /** Makes factor times as many samples as it reads, at the same pitch. */
    private short[] stretch(double factor) {
        double advance = HOP / factor;
        long end = stretchBase + stretchIn.length;
        short[] out = new short[0];
        while (true) {
            long start;
            if (lastStart < 0) {
                if (end < FRAME) {
                    break;
                }
                start = 0;
            } else {
                long from = Math.max(lastStart + 1, (long) nominal - SEEK);
                long to = (long) nominal + SEEK;
                if (to + FRAME > end || lastStart + HOP + FRAME > end) {
                    break;
                }
                start = bestFit(from, to, lastStart + HOP);
            }
            for (int i = 0; i < FRAME; i++) {
                overlap[i] += WINDOW[i] * at(start + i);
            }
            short[] joined = new short[out.length + HOP];
            System.arraycopy(out, 0, joined, 0, out.length);
            for (int i = 0; i < HOP; i++) {
                joined[out.length + i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(overlap[i])));
            }
            out = joined;
            System.arraycopy(overlap, HOP, overlap, 0, FRAME - HOP);
            java.util.Arrays.fill(overlap, FRAME - HOP, FRAME, 0f);
            lastStart = start;
            nominal += advance;
        }
        // drop what no later frame can reach
        long keepFrom = Math.min(lastStart < 0 ? 0 : lastStart, (long) nominal - SEEK);
        if (keepFrom > stretchBase) {
            float[] rest = new float[(int) (end - keepFrom)];
            System.arraycopy(stretchIn, (int) (keepFrom - stretchBase), rest, 0, rest.length);
            stretchIn = rest;
            stretchBase = keepFrom;
        }
        return out;
    }

    /** The start in [from, to] whose first half frame is most like the samples from natural on. */
    private long bestFit(long from, long to, long natural) {
        long best = from;
        double bestScore = -Double.MAX_VALUE;
        for (long s = from; s <= to; s++) {
            double dot = 0;
            double energy = 1e-9;
            for (int i = 0; i < HOP; i++) {
                float v = at(s + i);
                dot += v * at(natural + i);
                energy += v * v;
            }
            double score = dot / Math.sqrt(energy);
            if (score > bestScore) {
                bestScore = score;
                best = s;
            }
        }
        return best;
    }
}
