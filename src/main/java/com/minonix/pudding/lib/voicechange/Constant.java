package com.minonix.pudding.lib.voicechange;

import android.media.AudioFormat;
import android.os.Environment;

import java.io.File;

/**
 * 变声的常量: the audio format of recording, playing and saving, and where the files go.
 */
public class Constant {

    /**
     * 采样率: 8 kHz, the rate AmrInputStream encodes (AMR narrow band).
     */
    public static final int FREQUENCY = 8000;

    public static final int IN_CHANNEL = AudioFormat.CHANNEL_IN_MONO;

    public static final int OUT_CHANNEL = AudioFormat.CHANNEL_OUT_MONO;

    public static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * 变声后的wav和amr文件的文件夹. Utils.createDir makes only the last level, so both folders sit
     * directly in the external storage.
     */
    public static final String RECORD_FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "voice_change";

    /**
     * 录音细节文件的文件夹; each recording gets a sub folder of it.
     */
    public static final String RECORD_FILE_PICE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "voice_change_pice";

    public static final String RECORD_FILE_PICE_PREFIX = "pice_";

    public static final String RECORD_FILE_PICE_SUFFIX = ".pcm";

    public static final String RECORD_FILE_NAME_PREFIX = "voice_";

    public static final String RECORD_FILE_NAME_SUFFIX_WAV = ".wav";

    public static final String RECORD_FILE_NAME_SUFFIX_AMR = ".amr";
}
