/*
 * Records the microphone into a fresh timestamped directory, writing one piece file per
 * AudioRecord read. Each sample is written as a big-endian short. Recording runs until the stop
 * flag is set or a read fails. The directory path then goes to the result callback on this thread;
 * an exception goes to the error callback instead.
 */
package com.minonix.pudding.lib.voicechange;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.minonix.pudding.lib.voicechange.VoiceChangeManager.ErrorCallback;
import com.minonix.pudding.lib.voicechange.VoiceChangeManager.ResultCallback;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 录音的线程，每循环一遍录制一细节，当用户手动调用stopRecordVoice方法后，停止本线程，并且通知上层
 *
 */
public class RecordingThread extends Thread {

	private volatile boolean stopped = false;

	//结果回调
	private ResultCallback resultCallback;

	//报错回调
	private ErrorCallback errorCallback;
	/**
	 * The callback is written before the volatile flag, so the recording thread that sees the flag
	 * also sees the callback.
	 */
	public void stopRecordVoice(ResultCallback callback) {
		this.resultCallback = callback;
		this.stopped = true;
	}

	@Override
	public void run() {
		super.run();
		recordVoice();
	}

	private void recordVoice() {
		AudioRecord recorder = null;
		try {
			// The parent is created first because createDir makes only one directory level.
			Utils.createDir(Constant.RECORD_FILE_PICE_DIR);
			// A new directory for each recording. This path is what the result callback receives
			// and what the play and save threads take as filePath.
			String tmpPath = Utils.getRecordPiceDir();
			Utils.createDir(tmpPath);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					Constant.FREQUENCY, Constant.IN_CHANNEL, Constant.ENCODING, VoiceChangeManager.AUDIO_RECORD_BUFFERSIZE);
			// The buffer size counts shorts here but equals the recorder's byte buffer size, so
			// one read never overflows it.
			short[] buffer = new short[VoiceChangeManager.AUDIO_RECORD_BUFFERSIZE];

			recorder.startRecording();
			int i = 0;
			while (!stopped) {
				int r = recorder.read(buffer, 0, VoiceChangeManager.AUDIO_RECORD_BUFFERSIZE);
				// A negative read is an error code. After breaking, the result callback still runs
				// if stopRecordVoice had already set it.
				if (r < 0) {
					if(errorCallback != null) {
						errorCallback.onError(new Throwable("Record Voice Fail"));
					}
					break;
				}

				// Indexes start at 0 with no gaps, the order the readers expect.
				File file = new File(Utils.getRecordPiceName(tmpPath, i));
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				DataOutputStream dos = new DataOutputStream(bos);
				try {
					for (int j = 0; j < r; j++) {
						// Only the r samples read are written, so a piece holds 2*r bytes.
						dos.writeShort(buffer[j]);
					}
				} finally {
					dos.close();
				}
				bos.close();
				fos.close();
				i++;
			}

			recorder.stop();
			
			if(resultCallback != null) {
				resultCallback.onResult(tmpPath);
			}
		} catch (Throwable t) {
			if(errorCallback != null) {
				errorCallback.onError(t);
			}
		} finally {
			if (recorder != null) {
				recorder.release();
			}
		}
	}

	/**
	 * VoiceChangeManager sets this before start(), so the thread sees it from the first read.
	 */
	public void setErrorCallback(ErrorCallback errorCallback) {
		this.errorCallback = errorCallback;
	}
}
