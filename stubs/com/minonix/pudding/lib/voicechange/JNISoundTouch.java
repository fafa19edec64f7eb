/*
 * Stand-in for the JNI wrapper of the SoundTouch library (native, not served by any Maven
 * registry). Plain Java instead: the voice is resampled by one factor made of the tempo, rate and
 * pitch settings, so pitch and speed change together (SoundTouch keeps them apart).
 */
package com.minonix.pudding.lib.voicechange;

public class JNISoundTouch {

    private float tempoChange;
    private float rateChange;
    private int pitchSemiTones;
    private short[] pending = new short[0];
    private double position;

    public void setSampleRate(int sampleRate) {
    }

    public void setChannels(int channels) {
    }

    /**
     * Percent, e.g. 50 plays 1.5 times as fast.
     */
    public void setTempoChange(float tempoChange) {
        this.tempoChange = tempoChange;
    }

    public void setPitchSemiTones(int pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
    }

    /**
     * Percent, like the tempo.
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
     * All output the input so far allows, by linear interpolation; an empty array once it is
     * drained.
     */
    public short[] receiveSamples() {
        double step = (1 + tempoChange / 100.0) * (1 + rateChange / 100.0) * Math.pow(2, pitchSemiTones / 12.0);
        if (step <= 0) {
            step = 1;
        }
        int count = 0;
        if (pending.length > 1 && position < pending.length - 1) {
            count = (int) Math.ceil((pending.length - 1 - position) / step);
        }
        short[] out = new short[count];
        for (int i = 0; i < count; i++) {
            int index = (int) position;
            double frac = position - index;
            out[i] = (short) Math.round(pending[index] * (1 - frac) + pending[index + 1] * frac);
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
}
