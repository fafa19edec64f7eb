package com.minonix.pudding.task;

import com.minonix.pudding.util.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压任务: unpacks one zip file into a folder. UnzipFileService runs it on its worker thread.
 */
public class UnZipFileTask {
    private static final String TAG = "UnZipFileTask";

    private final String zipFilePath;
    private final String targetDir;

    public UnZipFileTask(String zipFilePath, String targetDir) {
        this.zipFilePath = zipFilePath;
        this.targetDir = targetDir;
    }

    /**
     * Unpacks every entry below targetDir, replacing files of the same name.
     */
    public void execute() {
        ZipInputStream zis = null;
        try {
            File dir = new File(targetDir);
            dir.mkdirs();
            String dirPath = dir.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry entry;
            byte[] buffer = new byte[4096];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dirPath)) {
                    MLog.loge(TAG, "skip entry outside " + targetDir + ":" + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    copy(zis, os, buffer);
                } finally {
                    os.close();
                }
            }
            MLog.logi(TAG, "unzip " + zipFilePath + " to " + targetDir + " done");
        } catch (IOException e) {
            MLog.loge(TAG, "unzip " + zipFilePath + " failed:" + e);
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
