/*
 * Shows a sheet of share targets and sends the content passed in the launching Intent to Facebook,
 * Instagram or the system chooser. loadExtras copies the extras into fields, and every share path
 * reads those fields, with contentType choosing the path. Platform shares accept only network
 * content: they download it once into a cache file named from the URL's MD5 and hand that file to
 * ShareSDK. System shares send a local file, a downloaded image or a server-built link through
 * ACTION_SEND. Each network step shows a progress dialog, and its callback hides the dialog again.
 */
package com.minonix.pudding.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nordatra.commonapi.secure.MD5Util;
import com.lidroid.xutils.exception.HttpException;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.Base;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.GetShareContentReq;
import com.minonix.pudding.model.ShareContentRsp;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.util.BitmapUtil;
import com.minonix.pudding.util.DownloadUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;

import java.io.File;
import java.util.HashMap;

/**
 * 分享入口
 *
 */
public class ShareEntryActivity extends BaseActivity {

    /**
     * Views are looked up once in initViews, so they stay null until onCreate has set the layout.
     */
    private View windowView;
    private View facebookOption;
    private View instagramOption;
    private View systemShareOption;
    private View cancelButton;

    /**
     * These fields are filled by loadExtras and read later by the click handlers, so a share
     * always uses the most recently loaded Intent.
     */
    private String shareTitle;
    private String shareDesc;
    private String shareContent;
    private String thumbPath;
    /**
     * A missing extra leaves this at -1, which no share path accepts, so every option then shows
     * the unsupported-type toast.
     */
    private int contentType;
    private int contentLength;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must exist before initViews calls findViewById, MobSDK
        // must be initialised before any ShareSDK.getPlatform call, and extras must be loaded
        // before initViews because the Facebook visibility depends on contentType.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pudding_share);
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        loadExtras(getIntent());
        initViews();
    }

    /**
     * A null intent leaves every field as it was. Title and description fall back to string
     * resources when they are null or empty. The content and thumb path get no fallback and may
     * stay null.
     */
    private void loadExtras(Intent intent) {
        if (intent != null) {
            shareTitle = intent.getStringExtra(ShareConstant.EXTRA_TITLE);
            shareDesc = intent.getStringExtra(ShareConstant.EXTRA_DESC);
            shareContent = intent.getStringExtra(ShareConstant.EXTRA_CONTENT);
            thumbPath = intent.getStringExtra(ShareConstant.EXTRA_THUMB_PATH);
            contentType = intent.getIntExtra(ShareConstant.EXTRA_CONTENTTYPE, -1);
            contentLength = intent.getIntExtra(ShareConstant.EXTRA_LENGTH, -1);

            if (TextUtils.isEmpty(shareTitle)) {
                shareTitle = getResources().getString(R.string.share_title);
            }

            if (TextUtils.isEmpty(shareDesc)) {
                shareDesc = getResources().getString(R.string.share_desc);
            }

        }
    }

    /**
     * Option ll1 goes to platform 1 (Facebook), ll2 to platform 2 (Instagram) and ll3 to the
     * system chooser. Tapping the cancel button or the outer window closes the sheet without
     * sharing.
     */
    private void initViews() {
        windowView = findViewById(R.id.window);
        facebookOption = findViewById(R.id.ll1);
        instagramOption = findViewById(R.id.ll2);
        systemShareOption = findViewById(R.id.ll3);
        cancelButton = findViewById(R.id.cancel);

        // This runs only here, so a later onNewIntent that changes contentType does not change
        // whether the Facebook option is shown.
        if (contentType == ShareConstant.LOCAL_VIDEO_CONTENTTYPE) {
            facebookOption.setVisibility(View.GONE);
        } else {
            facebookOption.setVisibility(View.VISIBLE);
        }

        facebookOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPlatform(1);
            }
        });

        instagramOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPlatform(2);
            }
        });

        systemShareOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareByContentType();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 分享至系统
     */
    private void shareByContentType() {
        // Maps each type to a system-share path. For example, type 4 calls shareTextLink, and -1
        // or any unknown value only shows a toast.
        if (contentType == ShareConstant.LOCAL_PIC_CONTENTTYPE) {
            shareLocalImage();
        } else if (contentType == ShareConstant.LOCAL_VIDEO_CONTENTTYPE) {
            shareLocalVideo();
        } else if (contentType == ShareConstant.CLOUD_PIC_CONTENTTYPE) {
            //先保存到本地，然后通过本地图片方式分享
            shareNetworkImage();
        } else if (contentType == ShareConstant.CLOUD_VIDEO_CONTENTTYPE) {
            shareTextLink();
        } else {
            Toaster.show(R.string.not_support_share_content_type);
        }
    }

    /**
     * 分享至平台
     *
     * @param platformType 1是facebook，2是instagram
     */
    private void shareToPlatform(final int platformType) {
        // Only network content (types 3 and 4) can go to a platform, because both paths download
        // shareContent as a URL. Local types 1 and 2 get the unsupported-type toast.
        if (contentType == ShareConstant.CLOUD_PIC_CONTENTTYPE) {
            shareRemoteImage(platformType);
        } else if (contentType == ShareConstant.CLOUD_VIDEO_CONTENTTYPE) {
            shareRemoteVideo(platformType);
        } else {
            Toaster.show(R.string.not_support_share_content_type);
        }
    }

    private void shareImageToPlatform(final int platformType, final String imagePath) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(imagePath);

        // Any platformType other than 1 selects Instagram, not only 2.
        Platform platform = ShareSDK.getPlatform(
                (platformType == 1) ? Facebook.NAME : Instagram.NAME);
        // 设置分享事件回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action,
                    HashMap<String, Object> stringObjectHashMap) {
                Log.i("Test", "onComplete " + action);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("Test", "onError " + i);
                Toaster.show(R.string.share_failed);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("Test", "onCancel " + i);
            }
        });

        platform.share(sp);
    }

    /**
     * 分享网络图片至平台
     *
     * @param platformType 1是facebook，2是instagram
     */
    private void shareRemoteImage(final int platformType) {
        //分享某一个平台，先下载图片、缓存、分享
        final String fileName = MD5Util.md5(shareContent) + ".jpg";
        // The file name is derived from the URL, so sharing the same URL again finds the cached
        // file and skips the download.
        final String filePath = AppConfig.VIDEO_SNAPSHOT_CACHE_DIR + fileName;
        if (new File(filePath).exists()) {
            shareImageToPlatform(platformType, filePath);
        } else {
            showProgressView();
            // The progress dialog shown above is hidden in both success and fail, and only success
            // goes on to share the downloaded file.
            DownloadUtil.download(this, shareContent, fileName, filePath, new DownloadUtil.DownloadCallback() {
                @Override
                public void success() {
                    hideProgressView();
                    shareImageToPlatform(platformType, filePath);
                }

                @Override
                public void downloading(long total, long current, boolean isUploading) {

                }

                @Override
                public void fail(HttpException error, String msg) {
                    hideProgressView();
                    Toaster.show(R.string.share_failed);
                }
            });
        }
    }

    /**
     * Same flow as shareImageToPlatform but with SHARE_VIDEO and setFilePath. Its listener reacts
     * only to errors.
     */
    private void shareVideoFileToPlatform(final int platformType, final String filePath) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_VIDEO);
        sp.setFilePath(filePath);

        Platform platform = ShareSDK.getPlatform(
                (platformType == 1) ? Facebook.NAME : Instagram.NAME);
        // 设置分享事件回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action,
                    HashMap<String, Object> stringObjectHashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toaster.show(R.string.share_failed);
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });

        platform.share(sp);
    }

    /**
     * 分享网络视频至平台
     *
     * @param platformType 1是facebook，2是instagram
     */
    private void shareRemoteVideo(final int platformType) {
        //分享某一个平台，先下载视频、缓存、分享
        final String fileName = MD5Util.md5(shareContent) + ".mp4";
        // Videos are cached in the record cache directory under the MD5 of the URL with an .mp4
        // suffix, which is kept apart from the image cache.
        final String filePath = AppConfig.VIDEO_RECORD_CACHE_DIR + fileName;
        if (new File(filePath).exists()) {
            shareVideoFileToPlatform(platformType, filePath);
        } else {
            showProgressView();
            DownloadUtil.download(this, shareContent, fileName, filePath, new DownloadUtil.DownloadCallback() {
                @Override
                public void success() {
                    hideProgressView();
                    shareVideoFileToPlatform(platformType, filePath);
                }

                @Override
                public void downloading(long total, long current, boolean isUploading) {

                }

                @Override
                public void fail(HttpException error, String msg) {
                    hideProgressView();
                    Toaster.show(R.string.share_failed);
                }
            });
        }

    }

    /**
     * 分享本地图片至系统
     */
    private void shareLocalImage() {
        // shareContent must be a path to an existing local file. Otherwise a failure toast is
        // shown and nothing is sent.
        File file = new File(shareContent);
        if (!file.exists()) {
            Toaster.show(R.string.share_failed);
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
        // Closes the sheet once the chooser is launched, so the chooser appears over the calling
        // screen.
        finish();
    }

    /**
     * 分享本地视频至系统
     */
    private void shareLocalVideo() {
        File file = new File(shareContent);
        if (!file.exists()) {
            Toaster.show(R.string.share_failed);
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        shareIntent.setType("video/*");
        // Unlike shareLocalImage, this does not call finish, so the sheet stays open after the
        // chooser starts.
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
    }

    /**
     * 分享网络图片至系统
     */
    private void shareNetworkImage() {
        try {
            // ImageLoader fetches the URL asynchronously and reports back through the listener
            // below. If loading fails or is cancelled, the dialog is only hidden and no toast is
            // shown.
            ImageLoader.getInstance().loadImage(shareContent, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    showProgressView();
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    hideProgressView();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    hideProgressView();
                    if (bitmap != null) {
                        File file = null;
                        // The first choice is the file that ImageLoader keeps in its disk cache
                        // for this URL. It is copied to the same path plus ".jpg", so the file
                        // handed to other apps carries an image extension while the cache entry
                        // itself is left unchanged.
                        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
                        if (diskCache != null) {
                            File srcFile = diskCache.get(shareContent);
                            if (srcFile != null && srcFile.exists()) {
                                String srcPath = srcFile.getAbsolutePath();
                                String destPath = srcPath + ".jpg";
                                boolean copySuccess = Util.copyFile(srcPath, destPath);
                                if (copySuccess) {
                                    // 复制成功
                                    file = new File(destPath);
                                }
                            }
                        }
                        // If there is no disk cache, no cache entry, or the copy fails, the
                        // decoded bitmap is written to one fixed temp path instead. Each share
                        // overwrites that same file.
                        if (file == null || !file.exists()) {
                            String destPath = Base.SHARE_TEMP_CACHE_PATH + ".jpg";
                            boolean saveSuccess = false;
                            saveSuccess = BitmapUtil.saveImage(bitmap, destPath);
                            if (saveSuccess) {
                                // 保存成功
                                file = new File(destPath);
                            }
                        }
                        // The chooser is sent only when one of the two ways produced an existing
                        // file; otherwise a failure toast is shown.
                        if (file != null && file.exists()) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            shareIntent.setType("image/*");
                            startActivity(
                                    Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
                            finish();
                        } else {
                            Toaster.show(R.string.share_failed);
                        }
                    } else {
                        Toaster.show(R.string.share_failed);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    hideProgressView();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享链接至系统
     */
    private void shareTextLink() {
        // Cloud videos are not shared as files: the server is asked for a share page built from
        // the content, the thumbnail path and the length.
        showProgressView();
        GetShareContentReq req = new GetShareContentReq();
        req.setImg(thumbPath);
        req.setContent(shareContent);
        req.setLength(contentLength);
        req.setType("1");//类型：1视频
        // The string "ShareEntryActivity" is passed to getShareContent together with the request
        // and both listeners.
        ApiHelper.getInstance().getShareContent(req, "ShareEntryActivity",
                new Response.Listener<ShareContentRsp>() {
                    @Override
                    public void onResponse(ShareContentRsp response) {
                        hideProgressView();
                        // A null response or null data only hides the dialog, and no message is
                        // shown.
                        if (response != null && response.getData() != null) {
                            String url = response.getData().getUrl();
                            String title = response.getData().getTitle();
                            String desc = response.getData().getDesc();
                            String content = "";
                            // The text is the server title or, when that is empty, the local
                            // shareTitle, joined directly to the URL with no separator. For
                            // example, title "A" and URL "u" give "Au". The description read above
                            // is not used.
                            if (TextUtils.isEmpty(title)) {
                                content = shareTitle + url;
                            } else {
                                content = title + url;
                            }
                            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, content);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                            sendIntent.setType("text/plain");
                            startActivity(
                                    Intent.createChooser(sendIntent, getResources().getString(R.string.share_to)));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // VolleyErrorHelper builds the message from the error and uses the
                        // share_failed_server_error string as its fallback.
                        hideProgressView();
                        Toaster.show(VolleyErrorHelper
                                .getMessage(ShareEntryActivity.this, error,
                                        getResources().getString(R.string.share_failed_server_error)));
                    }
                }
        );
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadExtras(intent);
    }

    /**
     * Holds the dialog currently shown, or null when none is shown.
     */
    private ProgressView progressView;

    public void showProgressView() {
        // Each call builds a new dialog and replaces the field, so each show must be paired with
        // exactly one hide.
        progressView = new ProgressView(this, getString(R.string.shareing));
        // The dialog is not shown once the activity is finishing.
        if (progressView != null && !this.isFinishing()) {
            progressView.show();
        }
    }

    public void hideProgressView() {
        // The reference is cleared even when the activity is finishing and hide is skipped.
        if (progressView != null && !this.isFinishing()) {
            progressView.hide();
        }
        progressView = null;
    }
}
