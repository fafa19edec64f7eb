/*
 * File, path and byte helpers for the voice-change threads: they name recording directories and
 * pieces, create and clear directories, and turn samples into little-endian bytes.
 */
package com.minonix.pudding.lib.voicechange;

import java.io.File;

public class Utils {

	/**
	 * short数组按小端序转成byte数组
	 */
	public static byte[] shortToByteSmall(short[] sArray) {
		byte[] byteLittle = new byte[sArray.length * 2];
		// j is recomputed as i*2 after each step, so each short fills bytes j and j+1. For example
		// 0x1234 becomes 0x34 then 0x12.
		for (int i = 0, j = 0; i < sArray.length; i++, j = i * 2) {
			short s = sArray[i];
			// 最低位
			byteLittle[j] = (byte) (s & 0xff);
			// The mask after the shift keeps exactly the high byte, also for negative samples: -2
			// (0xFFFE) gives 0xFE, 0xFF.
			byteLittle[j + 1] = (byte) ((s >> 8) & 0xff);
		}
		return byteLittle;
	}

	/**
	 * mkdir creates only the last level and its result is ignored.
	 */
	public static void createDir(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	/**
	 * 删除文件，若为文件夹则递归删除其中的文件
	 * @param file
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			for (int i = 0; i < childFiles.length; i++) {
				deleteFile(childFiles[i]);
			}
		}
	}

	/**
	 * @return 返回录音文件夹路径
	 */
	public static String getRecordPiceDir() {
		return Constant.RECORD_FILE_PICE_DIR + File.separator
				+ System.currentTimeMillis();
	}

	/**
	 * 
	 * @param recordPiceDir
	 * @param i
	 * @return 返回录音文件夹下每个细节文件路径
	 */
	public static String getRecordPiceName(String recordPiceDir, int i) {
		return recordPiceDir + File.separator
				+ Constant.RECORD_FILE_PICE_PREFIX + i
				+ Constant.RECORD_FILE_PICE_SUFFIX;
	}

	/**
	 * @return 返回录音文件路径
	 */
	public static String getRecordWavFileName() {
		return Constant.RECORD_FILE_DIR + File.separator
				+ Constant.RECORD_FILE_NAME_PREFIX + System.currentTimeMillis()
				+ Constant.RECORD_FILE_NAME_SUFFIX_WAV;
	}

}
