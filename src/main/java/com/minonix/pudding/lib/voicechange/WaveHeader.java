package com.minonix.pudding.lib.voicechange;

/**
 * WAV文件头: the 44-byte RIFF header of mono 16-bit PCM at Constant.FREQUENCY, followed by
 * pcmBytes of little-endian samples.
 */
public class WaveHeader {

    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;

    private final int pcmBytes;

    public WaveHeader(int pcmBytes) {
        this.pcmBytes = pcmBytes;
    }

    public byte[] getHeader() {
        int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;
        int byteRate = Constant.FREQUENCY * blockAlign;
        byte[] header = new byte[44];
        writeString(header, 0, "RIFF");
        writeInt(header, 4, 36 + pcmBytes);
        writeString(header, 8, "WAVE");
        writeString(header, 12, "fmt ");
        writeInt(header, 16, 16);
        // format 1: PCM
        writeShort(header, 20, 1);
        writeShort(header, 22, CHANNELS);
        writeInt(header, 24, Constant.FREQUENCY);
        writeInt(header, 28, byteRate);
        writeShort(header, 32, blockAlign);
        writeShort(header, 34, BITS_PER_SAMPLE);
        writeString(header, 36, "data");
        writeInt(header, 40, pcmBytes);
        return header;
    }

    private static void writeString(byte[] b, int pos, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[pos + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Little-endian, as WAV wants.
     */
    private static void writeInt(byte[] b, int pos, int value) {
        b[pos] = (byte) (value & 0xff);
        b[pos + 1] = (byte) ((value >> 8) & 0xff);
        b[pos + 2] = (byte) ((value >> 16) & 0xff);
        b[pos + 3] = (byte) ((value >> 24) & 0xff);
    }

    private static void writeShort(byte[] b, int pos, int value) {
        b[pos] = (byte) (value & 0xff);
        b[pos + 1] = (byte) ((value >> 8) & 0xff);
    }
}
