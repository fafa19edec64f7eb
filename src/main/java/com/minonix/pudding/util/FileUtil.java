package com.minonix.pudding.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.minonix.pudding.Base;
import com.minonix.pudding.GlobalApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具: where the app keeps its files, and small file operations. Folder paths end with "/".
 */
public class FileUtil {

    private static final String IMAGE_DIR = Base.ROOT_CACHE_DIR + "image/";
    private static final String PHOTO_DIR = Base.ROOT_CACHE_DIR + "photo/";
    private static final String UPDATE_DIR = Base.ROOT_CACHE_DIR + "update/";
    /** Where serialized objects were kept before they moved into the app's own files. */
    private static final String OLD_SERIAL_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/pudding1s/serial/";

    /**
     * Local file a downloaded image of this URL is kept in (one file per URL).
     */
    public static String getDownloadImageFile(String url) {
        makeDir(IMAGE_DIR);
        String suffix = getFileType(url);
        if (!allowablePhoto(suffix)) {
            suffix = "jpg";
        }
        return IMAGE_DIR + Integer.toHexString(url.hashCode()) + "_" + url.length() + "." + suffix;
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * A new file for the camera to write a photo into (named by the current time).
     */
    public static File getNewPhotoFile() {
        makeDir(PHOTO_DIR);
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(PHOTO_DIR + name + ".jpg");
    }

    /**
     * The file the scaled and rotated avatar photo is saved to before upload.
     */
    public static File getPhotoFilename() {
        makeDir(PHOTO_DIR);
        return new File(PHOTO_DIR + "avatar.jpg");
    }

    /**
     * @return the lower-case extension of a path without the dot ("jpg"), or "" when it has none
     */
    public static String getFileType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < slash) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * Whether an extension from getFileType is an image type the app takes as a photo.
     */
    public static boolean allowablePhoto(String suffix) {
        return "jpg".equals(suffix) || "jpeg".equals(suffix) || "png".equals(suffix)
                || "bmp".equals(suffix) || "gif".equals(suffix) || "webp".equals(suffix);
    }

    /**
     * Clears the app's preferences ("common"), as on logout.
     */
    public static void cleanSharedPreference() {
        GlobalApplication.mApp.getSharedPreferences("common", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     *
     * @return true when nothing is left at the path
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Renames (moves) a file, replacing whatever is at the new path.
     */
    public static boolean renameFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        if (!oldFile.exists()) {
            return false;
        }
        File newFile = new File(newPath);
        if (newFile.exists()) {
            newFile.delete();
        }
        return oldFile.renameTo(newFile);
    }

    /**
     * Where the downloaded app update (apk) is saved.
     */
    public static String getUpdateApkFilePath() {
        makeDir(UPDATE_DIR);
        return UPDATE_DIR + "365family.apk";
    }

    /**
     * Folder of the serialized objects (in the app's own files).
     */
    public static String getNewSerialPath() {
        String path = GlobalApplication.mApp.getFilesDir().getAbsolutePath() + "/serial/";
        makeDir(path);
        return path;
    }

    /**
     * Folder serialized objects were kept in by older versions; read, and cleared with a value.
     */
    public static String getOldSerialPath() {
        return OLD_SERIAL_DIR;
    }

    private static void makeDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
