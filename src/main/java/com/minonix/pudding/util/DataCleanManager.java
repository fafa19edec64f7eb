package com.minonix.pudding.util;

import com.minonix.pudding.Base;
import com.minonix.pudding.GlobalApplication;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存清理: the app's cache folders (internal and external cache, where the image loaders keep
 * their files, and the temporary download folder).
 */
public class DataCleanManager {

    private static File[] getCacheDirs() {
        return new File[]{
                GlobalApplication.mApp.getCacheDir(),
                GlobalApplication.mApp.getExternalCacheDir(),
                new File(Base.VIDEO_TEMP_CACHE_DIR)
        };
    }

    /**
     * @return total size in bytes of the files in the cache folders
     */
    public static long getAppCacheSize() {
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += getFolderSize(dir);
        }
        return size;
    }

    /**
     * @return the size as text: "0K", "12.5K", "3.2M", "1.1G"
     */
    public static String getAppCacheSizeStr(long size) {
        DecimalFormat format = new DecimalFormat("0.#");
        double kb = size / 1024.0;
        if (kb < 1024) {
            return format.format(kb) + "K";
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return format.format(mb) + "M";
        }
        return format.format(mb / 1024.0) + "G";
    }

    /**
     * Deletes everything inside the cache folders (the folders themselves stay).
     */
    public static void clearAppCache() {
        for (File dir : getCacheDirs()) {
            if (dir == null || !dir.isDirectory()) {
                continue;
            }
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    FileUtil.deleteFile(child);
                }
            }
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
