/*
 * Plays back a recording stored as numbered raw-PCM piece files with tempo, pitch and rate
 * changed. On its own thread it sets up a JNISoundTouch, reads each piece in index order, and
 * pushes the samples through it. Every processed chunk is written to a streaming AudioTrack.
 * Pieces are read until one is missing or the stop flag is set, and the result is posted to the
 * main thread.
 */
package com.minonix.pudding.lib.voicechange;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.minonix.pudding.lib.voicechange.VoiceChangeManager.PlayCompleteCallback;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 变声并播放的线程
 *
 */
public class ChangeAndPlayThread extends Thread {

	/**
	 * Posting through the main looper makes the completion callback run on the UI thread, not on
	 * this worker.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private JNISoundTouch soundTouch;
	private float tempoChange = 0;
	private int pitchSemiTones = 0;
	private float rateChange = 0;
	/**
	 * volatile so that a stop request from another thread is seen by the piece loop.
	 */
	private volatile boolean stopped = false;
	private String filePath;

    public ChangeAndPlayThread(float tempoChange, int pitchSemiTones,float rateChange, PlayCompleteCallback playCompleteCallback, String filePath) {
        super();
		this.soundTouch = new JNISoundTouch();
		this.tempoChange = tempoChange;
		this.pitchSemiTones = pitchSemiTones;
		this.rateChange = rateChange;
		this.playCompleteCallback = playCompleteCallback;
		this.filePath = filePath;
    }
	
	/**
	 * Only sets the flag. The piece being processed still plays to the end, and the loop exits
	 * before the next one.
	 */
	public void stopChangeAndPlayVoice() {
		this.stopped = true;
	}

	private PlayCompleteCallback playCompleteCallback;
	@Override
	public void run() {
		super.run();
		playVoice();
	}

	private void playVoice() {
		AudioTrack player = null;
		try {
			File file = new File(filePath);
			// A missing directory returns before any player exists: no sound and no completion
			// callback.
			if (!file.exists()) return ;
			
			// These settings must be in place before the first putSamples. Mono at
			// Constant.FREQUENCY matches how RecordingThread captured the pieces.
			soundTouch.setSampleRate(Constant.FREQUENCY);
			soundTouch.setChannels(1);
			soundTouch.setTempoChange(this.tempoChange);
			soundTouch.setPitchSemiTones(this.pitchSemiTones);
			soundTouch.setRateChange(this.rateChange);
			
			player = new AudioTrack(AudioManager.STREAM_MUSIC,
					Constant.FREQUENCY, Constant.OUT_CHANNEL, Constant.ENCODING, VoiceChangeManager.AUDIO_RECORD_BUFFERSIZE,
					AudioTrack.MODE_STREAM);
			player.play();
			
			int pos = 0;
			while (!stopped) {
				// Pieces are numbered from 0, and the first missing index ends playback, so any
				// later pieces after a gap are not played.
				File fileTmp = new File(Utils.getRecordPiceName(filePath, pos));
				if (!fileTmp.exists()) {
					break;
				}
				
				long size = fileTmp.length();
				// The file length in bytes halved gives the count of 16-bit samples, e.g. 4096
				// bytes hold 2048 shorts.
				short[] buffer = new short[(int) (size / 2)];
				FileInputStream fis = new FileInputStream(fileTmp);
				BufferedInputStream bis = new BufferedInputStream(fis);
				DataInputStream dis = new DataInputStream(bis);
				int i = 0;
				while (dis.available() > 0) {
					// readShort reads big-endian, the same order RecordingThread's writeShort
					// used.
					buffer[i] = dis.readShort();
					i++;
				}
				soundTouch.putSamples(buffer, buffer.length);
				short[] outBuffer;
				// Output is drained until receiveSamples returns an empty array. The do-while
				// still writes that last empty array, which writes nothing.
				do {
					outBuffer = soundTouch.receiveSamples();
					player.write(outBuffer, 0, outBuffer.length);
				} while (outBuffer.length > 0);
				dis.close();
				bis.close();
				fis.close();
				
				pos++;
			}
			player.stop();
			// true means the caller stopped playback; false means the pieces ran out. Any
			// exception also ends playback with a callback.
			notifyPlayComplete(stopped);
		} catch (Throwable t) {
			notifyPlayComplete(stopped);
		} finally {
			// Runs on every path once the AudioTrack exists, including after an exception.
			if (player != null) {
				player.release();
			}
		}
	}

	/**
	 * 播放完毕，回调通知
	 */
	private void notifyPlayComplete(final boolean ismute) {
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (playCompleteCallback != null) {
					playCompleteCallback.onPlayComplete(ismute);
				}
			}
		});
	}
}
