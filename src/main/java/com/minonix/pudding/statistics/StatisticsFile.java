/*
 * Owns the append-only record file: records are appended as lines, the file is trimmed after an
 * upload, and checkFile drops it when it grows over 2 MB. The cached File is created lazily by
 * write or getFile and reset to null on delete, so the next write recreates it. All methods are
 * synchronized on the class, so writes from the service thread and trims from upload callbacks
 * never interleave.
 */
package com.minonix.pudding.statistics;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class StatisticsFile {
	private static File file;

	public static synchronized void init(Context context) {
		file = new File(StatisticsUtil.getStatisticsFilePath(context));
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized void write(Context context, String statistics) {
		if (file == null) {
			init(context);
		}

		FileWriter fr = null;
		try {
			fr = new FileWriter(file, true);
			fr.write(statistics);
			fr.write("\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static synchronized File getFile(Context context) {
		if (file == null) {
			init(context);
		}
		return file;
	}

	public static synchronized void deleteFile() {
		if (file != null && file.exists()) {
			file.delete();
			file = null;
		}
	}

	/**
	 * Drops the first length bytes, the records already uploaded, and keeps those written after
	 * them. With none after them the file is deleted.
	 */
	public static synchronized void deleteFirst(long length) {
		if (file == null || !file.exists() || file.length() <= length) {
			deleteFile();
			return;
		}
		try {
			// Example: a 100-byte file trimmed by 60 reads bytes 60 to 99 into a 40-byte array and
			// rewrites the file with them.
			byte[] rest = new byte[(int) (file.length() - length)];
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				in.seek(length);
				in.readFully(rest);
			} finally {
				in.close();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(rest);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//如果文件太大，就直接无条件删除
	public static synchronized void checkFile() {
		// 2 * 1024 * 1024 = 2,097,152 bytes.
		long fileMaxSize = 1024 * 1024 * 2;//2M
		if (file != null && file.exists() && file.length() > fileMaxSize) {
			deleteFile();
		}
	}
}
