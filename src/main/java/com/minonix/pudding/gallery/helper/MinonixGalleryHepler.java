/*
 * Keeps a process-wide list of saved snapshot images and recorded videos, and saves remote
 * pictures or videos into that gallery. A request to reload runs on a background HandlerThread,
 * which scans the snapshot and record directories, sorts the entries newest first and posts the
 * list to a main-looper handler; that handler replaces the shared list and sends a local refresh
 * broadcast. Saved items are named after the MD5 of their content URL, so one name ties together a
 * temp download, a recorded .mp4 and its .jpg thumbnail across directories. Saving either copies
 * from the image loader's disk cache or downloads, then tells the media scanner and local
 * listeners. An LRU bitmap cache sized from the device memory class is also kept here.
 */
package com.minonix.pudding.gallery.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.LruCache;

import com.nordatra.commonapi.secure.MD5Util;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.pudding.Base;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.gallery.adapter.PuddingGalleryDetailPagerAdapter;
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.util.DownloadUtil;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.MinonixVideoUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Lazily created singleton; the constructor starts a loader thread, so only one instance should
 * ever exist.
 */
public class MinonixGalleryHepler {

    /**
     * Local broadcast sent on the main thread each time a finished scan has replaced the shared
     * entity list.
     */
    public static final String BROADCAST_REFRESH_LOCAL_GALLERY_DATA = "BROADCAST_REFRESH_LOCAL_GALLERY_DATA";
    /**
     * Local broadcast sent after a snapshot is saved or a video thumbnail is copied, so gallery
     * views can refresh.
     */
    public static final String BROADCAST_REFRESH_MINONIX_GALLERY_DATA = "BROADCAST_REFRESH_MINONIX_GALLERY_DATA";
    public static final int MAX_SIDE_LENGTH = 1024;
    private static MinonixGalleryHepler instance;
    /**
     * Zero-length array used only as the monitor that guards creating the singleton.
     */
    private static final byte[] LOCK = new byte[0];
    /**
     * Volatile so that a thread reading true without the lock also sees the instance fully
     * constructed before the flag was set.
     */
    private static volatile boolean initialized = false;
    /**
     * Replaced as a whole on the main thread by ResultHandler after every scan, so the reference
     * held here changes over time.
     */
    private List<MinonixImageEntity> imageEntities = new ArrayList<>();
    /**
     * Budget is counted in bytes, because sizeOf below returns each bitmap's byte count.
     */
    private LruCache<String, Bitmap> memCache;
    private Map<String, String> pathMap;
    private HandlerThread loaderThread = null;
    /**
     * Bound to the main looper, so the list swap and the refresh broadcast always happen on the UI
     * thread.
     */
    private ResultHandler resultHandler = new ResultHandler(Looper.getMainLooper());
    /**
     * Stays null until initLoaderThread runs in the constructor.
     */
    private LoadHandler loadHandler = null;

    /**
     * Order matters: the loader thread and its handler must exist before loadAllMinonixImageEntity
     * can post to it.
     */
    private MinonixGalleryHepler() {
        initCaches();
        initLoaderThread();
    }

    /**
     * Double-checked locking: the fast path reads only the volatile flag, and the second check
     * inside the lock stops two racing threads from each building an instance.
     */
    public static MinonixGalleryHepler getInstance() {
        if (initialized) {
            return instance;
        }

        synchronized (LOCK) {
            if (initialized) {
                return instance;
            }
            instance = new MinonixGalleryHepler();
            initialized = true;
        }

        return instance;
    }

    /**
     * 加载所有布谷LocalGalleryItem
     */
    public void loadAllMinonixImageEntity() {
        // Returns at once; message 1 is handled on the loader thread, and the result comes back
        // later as message 2 plus BROADCAST_REFRESH_LOCAL_GALLERY_DATA. Repeated calls queue up
        // and run one after another.
        loadHandler.sendEmptyMessage(1);
    }

    /**
     * 获取布谷LocalGalleryItem
     */
    public List<MinonixImageEntity> getMinonixImageEntitys() {

        // Returns the live list rather than a copy; after the next scan completes, the old list is
        // cleared and replaced, so a caller holding it sees it empty.
        return imageEntities;
    }

    /**
     * 清空集合
     */
    public void clearMinonixImageEntitys() {

        if (imageEntities != null && imageEntities.size() > 0) {
            imageEntities.clear();
        }
    }

    /**
     * 根据视频缩略图获取视频路径
     */
    public String getVideoPath(String imagePath) {
        // Returns the empty string when either the thumbnail or the matching video file is
        // missing.
        String videoPath = "";

        File file = new File(imagePath);
        if (file.exists()) {
            String fileName = file.getName();
            // Swaps the extension, e.g. "abc.jpg" becomes "abc.mp4" in the record directory; a
            // name without a dot makes substring throw because lastIndexOf returns -1.
            String recordFileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".mp4";
            String recordFilePath = Base.VIDEO_RECORD_CACHE_DIR + recordFileName;
            File recordFile = new File(recordFilePath);
            if (recordFile.exists()) {
                videoPath = recordFilePath;
            }
        }
        return videoPath;
    }

    /**
     * 将bitmap增加到内存缓存
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored under a key wins; later puts with the same key are ignored, and
        // empty keys or null bitmaps are dropped.
        if (getBitmapFromMemCache(key) == null) {
            if (!Util.isEmpty(key) && bitmap != null) {
                memCache.put(key, bitmap);
            }

        }
    }

    /**
     * 根据key从内存中获取bitmap
     */
    public Bitmap getBitmapFromMemCache(String key) {
        // Returns null on a miss or after the entry was evicted.
        return memCache.get(key);
    }

    /**
     * 获取Video的Duration
     */
    public String getVideoDuration(String videoPath) throws IOException {

        // Converts the millisecond duration to display text through DateUtil.
        return DateUtil.getDurationStr(getVideoDurationLong(videoPath));

    }

    /**
     * 获取Video的Duration
     */
    public Long getVideoDurationLong(String videoPath) throws IOException {
        // Returns null instead of throwing when the source cannot be opened or has no duration;
        // the exception is only printed. Releasing in finally frees the retriever on both paths.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Long durationLong = null;
        try {
            retriever.setDataSource(videoPath);
            // The duration metadata is a millisecond string; a missing value makes parseLong
            // throw, which the catch below absorbs.
            durationLong = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        } catch (Exception e1) {
            e1.printStackTrace();

        } finally {
            retriever.release();
        }

        return durationLong;
    }

    private void initCaches() {
        ActivityManager am = (ActivityManager) GlobalApplication.mApp.getSystemService(Context.ACTIVITY_SERVICE);
        // Use 1/8th of the available memory for this memory cache.
        int memClass = am.getMemoryClass();
        // Example: a memory class of 64 MB gives 1024 * 1024 * 64 / 8 = 8,388,608 bytes, an 8 MB
        // cache.
        int cacheSize = 1024 * 1024 * memClass / 8;
        memCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // 在每次存入缓存的时候调用
                return sizeOfBitmap(key, bitmap);
            }

            // A 1024x1024 ARGB_8888 bitmap counts as 4,194,304 bytes, so adding a third one to an
            // 8 MB cache evicts the least recently used entry.
            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }

        };

        pathMap = new HashMap<>();
    }

    private void initLoaderThread() {
        // The thread is started here and not quit in this class; its single looper runs every scan
        // in sequence.
        loaderThread = new HandlerThread("RG");
        loaderThread.start();
        loadHandler = new LoadHandler(loaderThread.getLooper());
    }

    /**
     * Collects snapshot images first and recordings second; that order does not survive, since the
     * result is sorted afterwards.
     */
    private List<MinonixImageEntity> loadLocalEntities() {

        List<MinonixImageEntity> minonixImageEntities = new ArrayList<>();
        // 扫描视频快照
        scanDirectory(Base.VIDEO_SNAPSHOT_CACHE_DIR, minonixImageEntities,false);
        // 扫描视频录制
        scanDirectory(Base.VIDEO_RECORD_CACHE_DIR, minonixImageEntities,true);
        MLog.logi("MinonixGalleryHepler", "minonixImageEntitys.size:" + minonixImageEntities.size());

        return sortByLastModified(minonixImageEntities);
    }

    /**
     * Copies into an array, sorts it and copies back into a new list; null or empty input yields a
     * new empty list.
     */
    private List<MinonixImageEntity> sortByLastModified(List<MinonixImageEntity> minonixImageEntities) {
        List<MinonixImageEntity> minonixImageEntityList = new ArrayList<>();

        if (minonixImageEntities == null || minonixImageEntities.size() <= 0) {
            return minonixImageEntityList;
        } else {

            MinonixImageEntity[] files = minonixImageEntities.toArray(new MinonixImageEntity[minonixImageEntities.size()]);
            // 按照最新修改时间排序
            Arrays.sort(files, new CompratorByLastModified());

            for (MinonixImageEntity file : files) {
                minonixImageEntityList.add(file);
            }
            return minonixImageEntityList;
        }

    }

    /**
     * Orders entries newest first by the modification time of the image path, which for videos is
     * the thumbnail; the time stored by setTime is not used, the file is read again on each
     * comparison.
     */
    static class CompratorByLastModified implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            MinonixImageEntity file1 = (MinonixImageEntity) o1;
            MinonixImageEntity file2 = (MinonixImageEntity) o2;
            return compareByModified(file1, file2);
        }

        public int compareByModified(MinonixImageEntity f1, MinonixImageEntity f2) {

            File file1 = new File(f1.getImagePath());
            File file2 = new File(f2.getImagePath());

            // Example: f1 modified at 2000 and f2 at 1000 gives diff 1000 > 0, so -1 and f1 sorts
            // first; using only the sign avoids truncating the long difference to an int.
            long diff = file1.lastModified() - file2.lastModified();
            if (diff > 0) {
                return -1;
            } else if (diff == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        public boolean equals(Object obj) {
            return true;
        }
    }

    /**
     * Each regular file whose name contains a dot becomes an entry if the path it maps to exists.
     * In the record directory a .mp4 maps to the same-named .jpg in the thumbnail directory, so
     * the entry points at the thumbnail, while other files keep their own path. Entries go into
     * the caller's list, so an exception keeps those added before it.
     */
    private void scanDirectory(String cacheDir, List<MinonixImageEntity> minonixImageEntities,boolean isVideo) {
        try {
            File cacheFile = new File(cacheDir);
            // listFiles gives null when the directory is missing or not a directory, and then
            // nothing is added.
            File[] files = cacheFile.listFiles();
            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (!file.isDirectory()) {
                        String fileName = file.getName();
                        MLog.logi("MinonixGalleryHepler", "fileName:" + fileName);
                        if (fileName.indexOf(".") > -1) {
                            String filePath = file.getPath();
                            if(isVideo&&fileName.endsWith(".mp4")){
                                // Example: "abc.mp4" becomes "abc.jpg"; replace swaps every ".mp4"
                                // in the name, not only the suffix.
                                String relativeFileName = fileName.replace(".mp4",".jpg");
                                filePath = Base.VIDEO_RECORD_THUM_CACHE_DIR+relativeFileName;
                            }
                            File relativeFile = new File(filePath);
                            if(relativeFile.exists()){
                                MinonixImageEntity minonixImageEntity = new MinonixImageEntity();
                                minonixImageEntity.setImagePath(filePath);
                                minonixImageEntity.setIsVideo(isVideo);
                                minonixImageEntity.setTime(relativeFile.lastModified());
                                if (isVideo) {
                                    String videoPath = getVideoPath(minonixImageEntity.getImagePath());
                                    // Maps the thumbnail back to the .mp4 in the record directory;
                                    // an empty path results when that video is missing.
                                    String videoDurationStr = getVideoDuration(videoPath);
                                    minonixImageEntity.setVideoDuration(videoDurationStr);
                                }
                                MLog.logi("MinonixGalleryHepler", "filePath:" + filePath);
                                minonixImageEntities.add(minonixImageEntity);
                            }

                        }
                    }
                }
            }
        } catch(Exception ex) {
            // Any failure ends the scan of the remaining files in this directory only; the caller
            // still scans the next directory.
            ex.printStackTrace();
        }
    }

    /**
     * Removes the MediaStore row whose DATA column equals the path, then deletes the file; if the
     * first step throws, the file is left in place.
     */
    public void deleteGalleryPic(String picPath) {
        try {
            GlobalApplication.mApp.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{picPath});

            // 删除文件
            FileUtil.deleteFile(new File(picPath));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the finished scan on the main thread and publishes it.
     */
    class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Clears the previous list before swapping the reference, so any holder of the
                    // old list sees it emptied.
                    imageEntities.clear();
                    // The cast holds because message 2 is only sent by LoadHandler with the scan
                    // result.
                    imageEntities = (List<MinonixImageEntity>) msg.obj;
                    LocalBroadcastManager.getInstance(GlobalApplication.mApp).sendBroadcast(new Intent(BROADCAST_REFRESH_LOCAL_GALLERY_DATA));
                    break;
            }
        }
    }

    /**
     * Runs on the loader thread, so directory listing and video metadata reads stay off the main
     * thread.
     */
    class LoadHandler extends Handler {
        public LoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    List<MinonixImageEntity> minonixImageEntities = loadLocalEntities();
                    // obtainMessage takes a pooled message already targeted at resultHandler.
                    Message message = resultHandler.obtainMessage();
                    message.what = 2;
                    message.obj = minonixImageEntities;
                    resultHandler.sendMessage(message);
                    break;
            }
        }
    }

    /**
     * Creates the record directory first so copies and downloads have a destination. Videos take
     * one of two save paths; pictures are copied from the image loader's disk cache, trying the
     * full image before the thumbnail.
     */
    public void save(MinonixImageEntity minonixImageEntity) {

        MinonixVideoUtil.createRecordDir();

        if (minonixImageEntity != null) {

            if (minonixImageEntity.isVideo()) {
                EventAgent.onEvent("139");
                // 若本地已存在未保存的视频
                if (hasDownloadNotSaved(minonixImageEntity)) {
                    saveVideoFromDownloaded(minonixImageEntity);
                } else {
                    saveVideoFromNet(minonixImageEntity);
                }

            } else {
                EventAgent.onEvent("122");
                DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
                File file = diskCache.get(minonixImageEntity.getContent());
                // Named by the MD5 of the content URL, so saving the same picture again hits the
                // existence check, shows the already-saved toast and returns before any broadcast.
                String snapshotFilePath = Base.VIDEO_SNAPSHOT_CACHE_DIR
                        + MD5Util.md5(minonixImageEntity.getContent()) + ".jpg";
                File snapshotFile = new File(snapshotFilePath);
                if (snapshotFile.exists()) {
                    Toaster.show(R.string.pic_has_saved);
                    return;
                } else {
                    if (file != null && file.exists()) {
                        if (Util.copyFile(file.getAbsolutePath(), snapshotFilePath)) {
                            Toaster.show(GlobalApplication.mApp.getResources().getString(R.string.pic_has_saved_to, snapshotFilePath));
                        }
                    } else {
                        // Falls back to the cached thumbnail; if neither is cached, nothing is
                        // copied and no toast appears, yet the broadcasts below are still sent.
                        file = diskCache.get(minonixImageEntity.getThumb());
                        if (file != null && file.exists()) {
                            if (Util.copyFile(file.getAbsolutePath(), snapshotFilePath)) {
                                Toaster.show(GlobalApplication.mApp.getResources().getString(R.string.pic_has_saved_to, snapshotFilePath));
                            }
                        }
                    }
                }
                GlobalApplication.mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(snapshotFilePath))));
                LocalBroadcastManager.getInstance(GlobalApplication.mApp).sendBroadcast(new Intent(BROADCAST_REFRESH_MINONIX_GALLERY_DATA));
            }
        }
    }

    /**
     * True when a play download exists in the temp directory but no thumbnail exists yet; a
     * thumbnail is what marks a video as saved.
     */
    public boolean hasDownloadNotSaved(MinonixImageEntity minonixImageEntity) {
        String fileName = MD5Util.md5(minonixImageEntity.getContent());
        String thumbFileName = fileName + ".jpg";
        String recordFileName = fileName + ".mp4";
        String thumbFilePath = Base.VIDEO_RECORD_THUM_CACHE_DIR + thumbFileName;
        String recordFilePath = Base.VIDEO_TEMP_CACHE_DIR + recordFileName;

        File recordFile = new File(recordFilePath);
        File thumbFile = new File(thumbFilePath);

        return recordFile.exists() && !thumbFile.exists();
    }

    /**
     * The thumbnail is copied from the image loader's cached remote thumb, not extracted from the
     * video. If that thumb is not cached or the copy fails, no toast or broadcast happens although
     * the video file stays.
     */
    public void createVideoThumbnail(File file, MinonixImageEntity minonixImageEntity) {
        String fileName = file.getName();
        String thumbFileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".jpg";
        String thumbFilePath = Base.VIDEO_RECORD_THUM_CACHE_DIR + thumbFileName;

        // 直接从云端下载的缩略图中获取
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        File thumbCopyFile = diskCache.get(minonixImageEntity.getThumb());

        if (thumbCopyFile != null && thumbCopyFile.exists()) {

            if (Util.copyFile(thumbCopyFile.getAbsolutePath(), thumbFilePath)) {
                String filePath = file.getAbsolutePath();

                IntentUtil.sendRefreshGalleryBroadcast(filePath);

                Toaster.show(GlobalApplication.mApp.getResources().getString(R.string.video_has_saved_to, filePath));

                GlobalApplication.mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(thumbFilePath))));
                LocalBroadcastManager.getInstance(GlobalApplication.mApp).sendBroadcast(new Intent(BROADCAST_REFRESH_MINONIX_GALLERY_DATA));
            }

        }
    }

    /**
     * Copies the temp download into the record directory under the same MD5 name, then adds the
     * thumbnail; any copy failure shows the failure toast.
     */
    public void saveVideoFromDownloaded(final MinonixImageEntity minonixImageEntity) {
        String fileName = MD5Util.md5(minonixImageEntity.getContent()) + ".mp4";
        String fileDownloadPath = Base.VIDEO_TEMP_CACHE_DIR + fileName;
        String fileRecordPath = Base.VIDEO_RECORD_CACHE_DIR + fileName;
        if (Util.copyFile(fileDownloadPath, fileRecordPath)) {

            File file = new File(fileRecordPath);

            if (!file.exists()) {
                Toaster.show(R.string.save_video_failed);
            } else {
                createVideoThumbnail(file, minonixImageEntity);
            }

        } else {
            Toaster.show(R.string.save_video_failed);
        }
    }

    /**
     * An existing thumbnail means the video was already saved. Otherwise the download is written
     * straight into the record directory and checked once it finishes.
     */
    public void saveVideoFromNet(final MinonixImageEntity minonixImageEntity) {
        String fileName = MD5Util.md5(minonixImageEntity.getContent());
        String thumbFileName = fileName + ".jpg";
        String recordFileName = fileName + ".mp4";

        String thumbFilePath = Base.VIDEO_RECORD_THUM_CACHE_DIR + thumbFileName;
        final String downloadPath = Base.VIDEO_RECORD_CACHE_DIR + recordFileName;

        File thumbFile = new File(thumbFilePath);

        if (!thumbFile.exists()) {

            Toaster.show(R.string.begin_downloading_video);

            DownloadUtil.download(GlobalApplication.mApp, minonixImageEntity.getContent(), recordFileName, downloadPath, new DownloadUtil.DownloadCallback() {

                @Override
                public void success() throws IOException {
                    MLog.logi("MinonixGalleryHepler", "download " + downloadPath + " success!!!");
                    File file = new File(downloadPath);
                    if (!file.exists()) {
                        Toaster.show(R.string.save_video_failed);
                    } else {
                        // Goes through getInstance, which returns this same singleton.
                        Long videoDuration = MinonixGalleryHepler.getInstance().getVideoDurationLong(downloadPath);
                        MLog.logi("MinonixGalleryHepler", "videoDuration " + videoDuration);
                        // A missing or zero duration is treated as a broken download: the file is
                        // deleted so it is not later mistaken for a saved video.
                        if (videoDuration != null && videoDuration > 0) {
                            createVideoThumbnail(file, minonixImageEntity);
                        } else {
                            // 删除视频
                            FileUtil.deleteFile(file);
                            Toaster.show(R.string.save_video_failed);
                        }
                    }
                }

                @Override
                public void fail(HttpException e, String s) {
                    MLog.loge("MinonixGalleryHepler", "download " + downloadPath + " failed !!! msg：" + s);
                    Toaster.show(R.string.save_video_failed);
                }

                @Override
                public void downloading(long l, long l1, boolean b) {

                }
            });
        } else {
            Toaster.show(R.string.video_has_saved);
        }

    }

    /**
     * Prefers the saved recording and falls back to the temp download; the returned file may not
     * exist, so callers must check.
     */
    public File getLocalPlayVideoFile(MinonixImageEntity minonixImageEntity) {

        String fileName = MD5Util.md5(minonixImageEntity.getContent()) + ".mp4";
        String fileRecordPath = Base.VIDEO_RECORD_CACHE_DIR + fileName;
        File file = new File(fileRecordPath);
        if (!file.exists()) {
            String fileDownloadPath = Base.VIDEO_TEMP_CACHE_DIR + fileName;
            file = new File(fileDownloadPath);
        }
        return file;
    }

    /**
     * Downloads to the temp name, then renames to the MD5 .mp4 name in the temp directory; the
     * listener receives that final path even when the rename failed.
     */
    public void downloadVideo2Play(final MinonixImageEntity minonixImageEntity, final PuddingGalleryDetailPagerAdapter.OnDownloadListener listener) {

        String fileName = MD5Util.md5(minonixImageEntity.getContent()) + ".mp4";
        // The download goes to a timestamped, randomly suffixed ".temp" name and is renamed afterwards, so a partial
        // file never has the ".mp4" name that hasDownloadNotSaved and getLocalPlayVideoFile look
        // for. The timestamp has one-second resolution.
        String tempFileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE).
                format(Calendar.getInstance().getTime()) + "-" + UUID.randomUUID().toString() + ".temp";
        final String tempFilePath = Base.VIDEO_TEMP_CACHE_DIR + tempFileName;
        final String videoDownloadPath = Base.VIDEO_TEMP_CACHE_DIR + fileName;

        DownloadUtil.download(GlobalApplication.mApp, minonixImageEntity.getContent(), fileName, tempFilePath, new DownloadUtil.DownloadCallback() {

            @Override
            public void success() throws IOException {
                MLog.logi("MinonixGalleryHepler", "download " + tempFilePath + " success!!!");
                boolean renameSuccess = FileUtil.renameFile(tempFilePath, videoDownloadPath);
                if(renameSuccess){
                    // Removes whatever is left at the temp path once the rename reports success.
                    FileUtil.deleteFile(new File(tempFilePath));
                }
                MLog.logi("MinonixGalleryHepler", "download renameSuccess:" + renameSuccess + " success!!!  videoDownloadPath:" + videoDownloadPath);
                listener.success(videoDownloadPath);
            }

            @Override
            public void fail(HttpException e, String s) {
                MLog.loge("MinonixGalleryHepler", "download " + tempFilePath + " failed !!! msg：" + s);
                listener.fail();
            }

            @Override
            public void downloading(long l, long l1, boolean b) {
                // The first two values are logged as total and current size and forwarded
                // unchanged to the listener.
                MLog.logi("MinonixGalleryHepler", "download total:" + l + " current:" + l1);
                listener.downloading(l,l1,b);
            }
        });
    }

    /**
     * True only when the gallery detail activity is on top, as judged by Util.isTopActivity with
     * its class name.
     */
    public boolean isCanPlayVideo(Context context) {
        return Util.isTopActivity(context, "com.minonix.pudding.gallery.ui.PuddingGalleryDetailActivity");
    }

}
