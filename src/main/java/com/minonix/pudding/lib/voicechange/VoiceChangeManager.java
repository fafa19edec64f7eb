/*
 * Starts and stops background threads for recording, voice-changed playback and voice-changed
 * saving, keeping one reference to each kind. Every start creates a new thread, and every stop
 * sets that thread's flag and clears the reference, so results arrive later through the callbacks.
 * The folder from recording is the filePath input for playback and saving.
 */
package com.minonix.pudding.lib.voicechange;

import android.media.AudioRecord;

import java.io.File;

/**
 * 语音变声管理器
 *
 */
public class VoiceChangeManager {
	/**
	 * audioRecord 音源内存
	 */
    public static final int AUDIO_RECORD_BUFFERSIZE = AudioRecord.getMinBufferSize(Constant.FREQUENCY, Constant.IN_CHANNEL, Constant.ENCODING) * 4;

	private RecordingThread recordingThread;
    private ChangeAndPlayThread playThread;
    private ChangeAndSaveThread saveThread;

	/**
	 * 开始录制声音
	 */
	public void startRecordVoice(ErrorCallback errorCallback) {
		recordingThread = new RecordingThread();
		recordingThread.setErrorCallback(errorCallback);
        recordingThread.start();
	}

	/**
	 * 停止录制
	 * callBack callBack
	 */
	public void stopRecordVoice(ResultCallback callBack) {
        // Stopping is asynchronous: the directory path comes later through callBack on the
        // recording thread. Clearing the reference makes a second call do nothing.
        if(recordingThread != null) {
        	recordingThread.stopRecordVoice(callBack);
        	recordingThread = null;
        }
	}


    /**
     * 播放变声后的语音
     * @param filePath
     * tempoChange     节拍变化
     * pitchSemiTones  音调变化（半音）
     * rateChange      速率变化
     */
    public void startPlayChangeVoice(float tempoChange, int pitchSemiTones, float rateChange , String filePath) {
        // The play callback is read when the thread is built, so setOnPlayCompleteCallback must
        // come before this call to take effect.
        playThread = new ChangeAndPlayThread(tempoChange, pitchSemiTones, rateChange, playCompleteCallback, filePath);
        playThread.start();
    }

    /**
     * 停止播放
     */
    public void stopPlayChangeVoice() {
        // The thread finishes its current piece and then posts completion with true.
        if(playThread != null) {
        	playThread.stopChangeAndPlayVoice();
        	playThread = null;
        }
    }

    /**
     * 获取变换音后语音文件的地址路径
     * @param callBack
     * @param filePath
     * tempoChange     节拍变化
     * pitchSemiTones  音调变化（半音）
     * rateChange      速率变化
     */
    public void getChangeVoicePath(float tempoChange, int pitchSemiTones,float rateChange, ResultCallback callBack, String filePath) {
        // The path delivered to callBack is that of the AMR file.
        saveThread = new ChangeAndSaveThread( tempoChange, pitchSemiTones, rateChange, callBack, filePath);
        saveThread.start();
    }

    /**
     * 停止获取语音路径
     */
    public void stopGetChangeVoicePath() {
        if(saveThread != null) {
        	saveThread.stopChangeAndSaveVoice();
        	saveThread = null;
        }
    }
    
    private PlayCompleteCallback playCompleteCallback;
	/**
	 * 设置播放完毕的回调
	 * @param playCompleteCallback
	 */
    public void setOnPlayCompleteCallback(PlayCompleteCallback playCompleteCallback) {
        this.playCompleteCallback = playCompleteCallback;
    }
    
    /**
     * 清空录制的语音文件
     */
    public void clearAllVoiceFile() {
    	try {
    		Utils.deleteFile(new File(Constant.RECORD_FILE_DIR));
    		Utils.deleteFile(new File(Constant.RECORD_FILE_PICE_DIR));
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    }

    public interface ResultCallback {

    	/**
    	 * 处理完成后的回调
    	 * @param filePath 生成的语音文件或录音文件夹路径
    	 */
        public void onResult(String filePath);

    }

    public interface PlayCompleteCallback {

        /**
         * isMute is true when playback was stopped and false when it ran out of pieces or failed
         * before a stop.
         */
        public void onPlayComplete(boolean isMute);

    }

	public interface ErrorCallback {
    	public void onError(Throwable throwable);
	}

}
