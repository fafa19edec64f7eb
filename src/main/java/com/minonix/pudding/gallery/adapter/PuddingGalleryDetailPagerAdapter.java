/*
 * Pages through a list of gallery entities full-screen, inflating one layout per page with a
 * zoomable image, a play button and a download indicator. Each page first shows a disk-cached full
 * image, a cached thumbnail or a placeholder, while the image loader is asked for the full image.
 * setPrimaryItem keeps currentPosition and the current page's play and indicator views up to date.
 * Taps act on currentPosition: a video plays and a picture closes the activity. A video with no
 * local copy is downloaded with its progress drawn on the indicator, and a set of in-flight
 * entities blocks a second download of the same video.
 */
package com.minonix.pudding.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.pudding.R;
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.gallery.helper.MinonixGalleryHepler;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.BitmapUtil;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.ImageLoaderUtils;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NetworkUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.view.gallerywidget.GalleryViewPager;
import com.minonix.pudding.view.touchview.TouchImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 布丁相册图片浏览器
 */
public class PuddingGalleryDetailPagerAdapter extends PagerAdapter {

    /**
     * Page data, held by reference, so getCount follows the caller's list. It is null when the
     * no-argument constructor is used, which also leaves context and inflater null.
     */
    private final List<MinonixImageEntity> entities;
    private LayoutInflater inflater = null;
    private TouchImageView.OnTapClickListener tapClickListener;
    private TouchImageView.OnTapLongClickListener tapLongClickListener;
    private TouchImageView currentImageView;
    /**
     * Stays -1 until the pager first calls setPrimaryItem.
     */
    private int currentPosition = -1;
    private OnItemChangeListener itemChangeListener;
    private ImageView playButton;

    private ImageView downloadIndicator;
    /**
     * Entities whose download is running; membership depends on the entity's equals and hashCode.
     */
    private final Set<MinonixImageEntity> downloading = new HashSet<>();
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * adapter; progress icon changes are posted to it.
     */
    private Handler handler = new Handler();
    private final Context context;

    public PuddingGalleryDetailPagerAdapter() {
        entities = null;
        context = null;
    }

    public PuddingGalleryDetailPagerAdapter(Context context, List<MinonixImageEntity> data) {
        entities = data;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnTapLongClickListener(TouchImageView.OnTapLongClickListener l) {
        tapLongClickListener = l;
    }

    public void setOnTapClickListener(TouchImageView.OnTapClickListener l) {
        tapClickListener = l;
        if (currentImageView != null) {
            currentImageView.setOnTapClickListener(l);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The pager calls this repeatedly for the same page; the early return limits the zoom
        // reset and the listener call to real page changes.
        if (currentPosition == position) {
            return;
        }

        GalleryViewPager vp = (GalleryViewPager) container;

        // mCurrentView still points at the previous page here, so its zoom is undone before it is
        // replaced below.
        if (vp.mCurrentView != null) {
            // 切换缩放过图片时复原缩放比例
            vp.mCurrentView.resetScale();
        }

        currentPosition = position;

        if (itemChangeListener != null) {
            itemChangeListener.onItemChange(currentPosition);
        }
        View rootView = (View) object;

        if (rootView != null) {
            // playButton and downloadIndicator always track the current page. downloadVideoToPlay
            // keeps the views of the page that was tapped for its callbacks.
            vp.mCurrentView = (TouchImageView) rootView.findViewById(R.id.item_iv1);
            playButton = (ImageView) rootView.findViewById(R.id.item_iv2);
            downloadIndicator = (ImageView) rootView.findViewById(R.id.item_iv3);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent. The pager adds it at index 0 below and removes it in
        // destroyItem.
        View imageLayout = inflater
                .inflate(R.layout.item_minonix_gallery_detail, null);
        TouchImageView imageView = (TouchImageView) imageLayout
                .findViewById(R.id.item_iv1);
        ImageView play = (ImageView) imageLayout.findViewById(R.id.item_iv2);
        ImageView loadingView = (ImageView) imageLayout.findViewById(R.id.item_iv3);
        loadingView.setVisibility(View.GONE);

        final MinonixImageEntity entity = entities.get(position);
        // Zoom and double-tap zoom are turned off for videos and on for pictures, and only videos
        // show the play button.
        if (entity.isVideo()) {
            imageView.setDoubleClickZoomEnable(false);
            imageView.setZoomEnablee(false);
            play.setVisibility(View.VISIBLE);
        } else {
            imageView.setDoubleClickZoomEnable(true);
            imageView.setZoomEnablee(true);
            play.setVisibility(View.GONE);
        }
        loadImage(entity, imageView);
        // 监听点击：视频则播放，图片则关闭页面
        imageView.setOnTapClickListener(new TouchImageView.OnTapClickListener() {
            @Override
            public void onTapClick() {
                if (currentPosition >= entities.size()) {
                    currentPosition = entities.size() - 1;
                }
                MinonixImageEntity currentItem = entities.get(currentPosition);
                if (currentItem.isVideo()) {
                    playVideo(currentItem);
                } else {
                    closeActivity();
                }
            }
        });
        // 监听长按
        imageView.setOnTapLongClickListener(new TouchImageView.OnTapLongClickListener() {
            @Override
            public void onTapLongClick(View v) {
                if (tapLongClickListener != null) {
                    tapLongClickListener.onTapLongClick(v);
                }
            }
        });
        container.addView(imageLayout, 0);

        // The inflated view serves as its own key, which isViewFromObject compares with equals.
        return imageLayout;
    }

    private void closeActivity() {
        if(context != null && context instanceof Activity){
            ((Activity)context).finish();
        }
    }

    /**
     * 加载图片
     *
     * @param entity    包含图片信息的实体对象
     * @param imageView 图片载体对象
     */
    private void loadImage(MinonixImageEntity entity, TouchImageView imageView) {
        // Defaults for categories not handled below: the thumb URL for the thumbnail and the
        // content URL for the full image.
        String imageThumbUrl = entity.getThumb();
        String imageUrl = entity.getContent();

        // Category 1 is local, so the same image path serves as both URLs. Categories 0, 2 and 3
        // use the content URL for the full image, except videos, which look up their thumb URL for
        // both.
        if (1 == entity.getCategory()) {
            imageUrl = entity.getImagePath();
            imageThumbUrl = entity.getImagePath();
        }
        else if (entity.getCategory() == 0
                || 2 == entity.getCategory()
                || 3 == entity.getCategory()) {
            imageUrl = entity.getContent();
            // 视频用缩略图地址查找缓存
            imageUrl = entity.isVideo() ? entity.getThumb() : imageUrl;
            imageThumbUrl = entity.getThumb();
        }

        Bitmap bitmapCache = null;
        File file;
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        // First tries the full-size image from the loader's disk cache, decoding it synchronously
        // on the calling thread.
        if (diskCache != null && !TextUtils.isEmpty(imageUrl)) {
            file = diskCache.get(imageUrl);
            if (file != null) {
                bitmapCache = BitmapUtil.decodeFile(file.getAbsolutePath());
            }
        }

        // On a full-image miss, the cached thumbnail or else a decoded placeholder is chosen for
        // immediate display, and the loader is asked for imageUrl with a placeholder that matches
        // the type. A full-image hit skips the loader call.
        if (null == bitmapCache) {
            if (diskCache != null && !TextUtils.isEmpty(imageThumbUrl)) {
                file = diskCache.get(imageThumbUrl);
                if (file != null) {
                    bitmapCache = BitmapUtil.decodeFile(file.getAbsolutePath());
                }
            }
            if (null == bitmapCache) {
                bitmapCache = BitmapUtil.decodeResource(getPlaceholderResource(entity));
            }
            MLog.logi("MinonixGalleryDetailPagerAdapter", "PuddingGalleryDetailPagerAdapter disk cache not hit...");

            ImageLoaderUtils.displayAvatarOptions(imageUrl, imageView, ImageLoaderUtils.getFamilyDynamicsImageOptions(getPlaceholderResource(entity)));
        } else {
            MLog.logi("MinonixGalleryDetailPagerAdapter", "PuddingGalleryDetailPagerAdapter disk cache hit...");
        }

        if (null != bitmapCache) {
            imageView.setImageBitmap(bitmapCache);
        }
    }


    private int getPlaceholderResource(MinonixImageEntity entity) {
        return entity.isVideo() ? R.drawable.fd_video_fig_default : R.drawable.fd_photo_fig_default;
    }

    /**
     * Category 1 resolves its video path from the image path and plays it at once. Other
     * categories play a stored local copy, or download when the network is available. Any
     * exception here, including the Activity cast, is printed and dropped.
     */
    private void playVideo(MinonixImageEntity entity) {
        try {
            if (1 == entity.getCategory()) { // 本地视频
                String localPath = MinonixGalleryHepler.getInstance().getVideoPath(entity.getImagePath());
                IntentUtil.showPuddingVideoPlayerActivity((Activity) context, localPath);
            } else {
                if (entity.getCategory() == 2) {
                    EventAgent.onEvent("164");
                }
                File videoFile = MinonixGalleryHepler.getInstance().getLocalPlayVideoFile(entity);
                if (videoFile == null || !videoFile.exists()) {
                    // 网络是否可用
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        downloadVideoToPlay(entity);
                    } else {
                        Toaster.show(R.string.network_disable);
                    }
                } else {
                    IntentUtil.showPuddingVideoPlayerActivity((Activity) context, videoFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param entity 需要下载播放的视频实体
     */
    private void downloadVideoToPlay(final MinonixImageEntity entity) {
        // The guard stops a second download of the same video from starting; other videos
        // download in parallel, each with the views of its own page.
        MLog.logi("MinonixGalleryDetailPagerAdapter", "downloadVideo2Play  isDownloading: " + downloading.contains(entity));
        // Set.add returns false when the entity is already present, which ends a repeated tap on
        // the same video.
        if (!downloading.add(entity)) {
            return;
        }
        playButton.setVisibility(View.GONE);
        downloadIndicator.setVisibility(View.VISIBLE);
        // The fields hold the primary page's views, the one whose tap led here. Final copies are
        // taken because setPrimaryItem reassigns the fields on the next swipe.
        final ImageView tappedPlayButton = playButton;
        final ImageView tappedIndicator = downloadIndicator;
        MinonixGalleryHepler.getInstance().downloadVideo2Play(entity, new OnDownloadListener() {
            @Override
            public void success(String videoPath) throws IOException {
                // The button is restored and the entity freed for another download before any
                // check, so a later tap can start again whatever happens below.
                tappedPlayButton.setVisibility(View.VISIBLE);
                tappedIndicator.setVisibility(View.GONE);
                downloading.remove(entity);

                // isCanPlayVideo is checked before any toast or playback; when it returns false,
                // the result is dropped without a message.
                boolean isCanPlay = MinonixGalleryHepler.getInstance().isCanPlayVideo(context);
                MLog.logi("MinonixGalleryDetailPagerAdapter", "isCanPlay " + isCanPlay);
                if (!isCanPlay) {
                    return;
                }

                File videoFile = new File(videoPath);
                if (!videoFile.exists()) {
                    Toaster.show(R.string.download_play_video_failed);
                } else {

                    // A duration of zero or less marks the file unusable: it is deleted and the
                    // failure toast is shown. Otherwise the file played is the one
                    // getLocalPlayVideoFile returns for the entity, not videoPath itself.
                    long videoDuration = MinonixGalleryHepler.getInstance().getVideoDurationLong(videoPath);
                    MLog.logi("MinonixGalleryDetailPagerAdapter", "videoDuration " + videoDuration);
                    if (videoDuration > 0) {
                        File tmpFile = MinonixGalleryHepler.getInstance().getLocalPlayVideoFile(entity);
                        if (tmpFile == null || !tmpFile.exists()) {
                            Toaster.show(R.string.download_play_video_failed);
                        } else {
                            IntentUtil.showPuddingVideoPlayerActivity((Activity) context, tmpFile.getAbsolutePath());
                        }
                    } else {
                        //视频无效时删除
                        FileUtil.deleteFile(videoFile);
                        Toaster.show(R.string.download_play_video_failed);
                    }
                }
            }

            @Override
            public void downloading(long total, long current, boolean success) {
                // Progress is a percentage clamped to 1..100. For example, current 512 of total
                // 2048 gives 25, and a current of 0 is raised to 1.
                if (total > 0 && current >= 0) {
                    long progress = 0;
                    if (total == 0) {
                        progress = 99;
                    } else {
                        progress = current * 100 / total;
                    }
                    if (progress > 100) {
                        progress = 100;
                    }
                    if (progress == 0) {
                        progress = 1;
                    }
                    updateDownloadProgress(tappedIndicator, progress);
                }
            }

            @Override
            public void fail() {
                // Same cleanup as in success. The failure toast is also gated by isCanPlayVideo.
                tappedPlayButton.setVisibility(View.VISIBLE);
                tappedIndicator.setVisibility(View.GONE);
                downloading.remove(entity);

                boolean isCanPlay = MinonixGalleryHepler.getInstance().isCanPlayVideo(context);
                MLog.logi("MinonixGalleryDetailPagerAdapter", "isCanPlay " + isCanPlay);
                if (!isCanPlay) {
                    return;
                }

                Toaster.show(R.string.download_play_video_failed);
            }

        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Removes the view that instantiateItem returned. Download callbacks still running keep
        // references to that page's views.
        container.removeView((View) view);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null, together with the empty restoreState, means the pager keeps no adapter
        // state across restoration.
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    /**
     * The position last reported by setPrimaryItem, or -1 before the first call.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.itemChangeListener = listener;
    }

    /**
     * 条目改变的监听接口
     */
    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }

    public interface OnDownloadListener {
        void downloading(long total, long current, boolean success);

        void success(String videoPath) throws IOException;

        void fail();
    }

    private void updateDownloadProgress(final ImageView downloadIndicator, final long progress) {
        // Posted through handler so the icon change runs on the handler's thread, whatever thread
        // reports progress. The bands are: up to 10, then 11–25, 26–35, 36–50, 51–65, 66–85, 86–95
        // and above 95. For example, 25 shows loading03 and 26 shows loading04.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progress <= 10) {
                    downloadIndicator.setImageResource(R.drawable.loading02);
                } else if (progress > 10 && progress <= 25) {
                    downloadIndicator.setImageResource(R.drawable.loading03);
                } else if (progress > 25 && progress <= 35) {
                    downloadIndicator.setImageResource(R.drawable.loading04);
                } else if (progress > 35 && progress <= 50) {
                    downloadIndicator.setImageResource(R.drawable.loading05);
                } else if (progress > 50 && progress <= 65) {
                    downloadIndicator.setImageResource(R.drawable.loading06);
                } else if (progress > 65 && progress <= 85) {
                    downloadIndicator.setImageResource(R.drawable.loading07);
                } else if (progress > 85 && progress <= 95) {
                    downloadIndicator.setImageResource(R.drawable.loading08);
                } else if (progress > 95) {
                    downloadIndicator.setImageResource(R.drawable.loading09);
                }
            }
        });
    }
}
