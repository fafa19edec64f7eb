/*
 * Turns a recording of numbered PCM piece files into a voice-changed AMR file. Each piece is read
 * and passed through JNISoundTouch, and all output is held in memory as little-endian byte chunks.
 * A WAV file with a header is then written and re-encoded to AMR, whose path goes to the result
 * callback. Stopping ends the reading early, but what was processed is still saved. Any exception
 * in the main flow ends the work silently, without a callback.
 */
package com.minonix.pudding.lib.voicechange;

import android.media.AmrInputStream;

import com.minonix.pudding.lib.voicechange.VoiceChangeManager.ResultCallback;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * 变声并保存的线程
 *
 */
public class ChangeAndSaveThread extends Thread {

	private JNISoundTouch soundTouch;

	private float tempoChange = 0;
	private int pitchSemiTones = 0;
	private float rateChange = 0;
	/**
	 * Holds the whole processed recording in memory until saveWavFile writes it out.
	 */
	private LinkedList<byte[]> pcmByteList = new LinkedList<byte[]>();
	private volatile boolean stopped = false;
	private String filePath;

    public ChangeAndSaveThread(float tempoChange, int pitchSemiTones,float rateChange, ResultCallback resultCallback, String filePath) {
        super();
        this.soundTouch = new JNISoundTouch();
		this.tempoChange = tempoChange;
		this.pitchSemiTones = pitchSemiTones;
		this.rateChange = rateChange;
		this.resultCallback = resultCallback;
		this.filePath = filePath;
    }
	
	/**
	 * Checked only between pieces, and the partial result is still written and converted.
	 */
	public void stopChangeAndSaveVoice() {
		this.stopped = true;
	}

	private ResultCallback resultCallback;
	@Override
	public void run() {
		super.run();
		long t1 = System.currentTimeMillis();
		saveVoice();
	}

	private void saveVoice() {
		try {
			pcmByteList.clear();
			File file = new File(filePath);
			// A missing directory returns with no files and no callback.
			if (!file.exists()) return ;

			soundTouch.setSampleRate(Constant.FREQUENCY);
			soundTouch.setChannels(1);
			soundTouch.setTempoChange(this.tempoChange);
			soundTouch.setPitchSemiTones(this.pitchSemiTones);
			soundTouch.setRateChange(this.rateChange);
			
			int pos = 0;
			while (!stopped) {
				File fileTmp = new File(Utils.getRecordPiceName(filePath, pos));
				if (!fileTmp.exists()) {
					break;
				}
				
				long size = fileTmp.length();
				short[] buffer = new short[(int) (size / 2)];
				FileInputStream fis = new FileInputStream(fileTmp);
				BufferedInputStream bis = new BufferedInputStream(fis);
				DataInputStream dis = new DataInputStream(bis);
				int i = 0;
				while (dis.available() > 0) {
					buffer[i] = dis.readShort();
					i++;
				}

				soundTouch.putSamples(buffer, buffer.length);
				short[] outBuffer = null;
				do {
					outBuffer = soundTouch.receiveSamples();
					// WAV sample data is little-endian, unlike the big-endian pieces. The empty
					// array that ends each drain adds a zero-length chunk, which adds nothing.
					byte[] b = Utils.shortToByteSmall(outBuffer);
					pcmByteList.add(b);
				} while (outBuffer.length > 0);

				dis.close();
				bis.close();
				fis.close();
				pos++;
			}

			// If saving fails, wavPath is null and convertToAmr fails inside its own try, so no
			// callback is made.
			String wavPath = saveWavFile();
			convertToAmr(wavPath);
		} catch (Throwable t) {
		}
	}

	/**
	 * @return 返回WAV格式的文件路径
	 */
    private String saveWavFile(){
		String wavPath = null;
		FileOutputStream fos = null;
    	try {
			Utils.createDir(Constant.RECORD_FILE_DIR);
    		// The total must be known before writing, because the header records the data length.
    		// Chunks of 4096, 4096 and 0 bytes give 8192.
    		int bytes = 0;
    		for (byte[] b : pcmByteList){
    			bytes += b.length;
    		}

    		WaveHeader mWaveHeader = new WaveHeader(bytes);
			byte[] headBuffer = mWaveHeader.getHeader();
    		wavPath = Utils.getRecordWavFileName();
			fos = new FileOutputStream(wavPath);
			fos.write(headBuffer);
			for (byte[] b : pcmByteList){
				fos.write(b);
			}
    		fos.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    		wavPath = null;
    	} finally {
    		closeQuietly(fos);
    	}
		return wavPath;
    }

	/**
	 * 将wav文件转换成amr文件
	 * @param absPath
	 */
    private void convertToAmr(String absPath) {
		FileInputStream wavfis = null;
		AmrInputStream amrfis = null;
		OutputStream out = null;
		try {
			wavfis = new FileInputStream(absPath);
			// Skips the header so AmrInputStream sees only PCM. The skip length comes from a
			// WaveHeader built with zero data.
			wavfis.skip(new WaveHeader(0).getHeader().length);
			// AmrInputStream encodes the 16-bit PCM it reads from wavfis into AMR frames.
			amrfis = new AmrInputStream(wavfis);
			// String.replace swaps every occurrence of the WAV suffix in the path, not only the
			// ending.
			String newPath = absPath.replace(Constant.RECORD_FILE_NAME_SUFFIX_WAV, Constant.RECORD_FILE_NAME_SUFFIX_AMR);
			File file = new File(newPath);
			file.createNewFile();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			// The encoder emits frames only, so the six-byte "#!AMR\n" magic that AMR files start
			// with is written first.
			out.write('#');
			out.write('!');
			out.write('A');
			out.write('M');
			out.write('R');
			out.write('\n');
			int len = 0;
			while (true) {
				len = amrfis.read(buffer);
				if (len < 0)
					break;
				out.write(buffer, 0, len);
			}
			out.close();
			amrfis.close();
			// The callback runs on this worker thread, not posted to the main thread.
			if (resultCallback != null) {
				resultCallback.onResult(newPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
			closeQuietly(amrfis);
			closeQuietly(wavfis);
		}

    }

	/**
	 * Ignores null and only prints close failures, so cleanup in finally blocks never throws.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
