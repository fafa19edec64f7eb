/*
 * Shows the images passed in the "EXTRA_URLS" intent extra as two thumbnails and one larger image.
 * The larger image follows whichever thumbnail was tapped, and tapping it opens a gallery at the
 * selected index. DownloadImageTask first saves each image to a local path derived from its URL,
 * and the image is then shown from that file; if the download fails, the URL goes straight to the
 * image loader instead. selectedIndex is shared between the click handlers and the asynchronous
 * download callbacks, which use it to drop results for an image no longer selected. Exceptions in
 * setup and in clicks are printed and reported to analytics instead of propagating.
 */
package com.minonix.pudding.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.task.DownloadImageTask;
import com.minonix.pudding.task.OnTaskExecuteListener;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.ImageLoaderUtils;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.TaskUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PicReviewActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<String> imageUrls;
    private View layoutPicOne;
    private View layoutPicTwo;
    private ImageView picOneView;
    private ImageView picTwoView;
    private ImageView mainImageView;
    
    /**
     * Either 0 or 1: the thumbnail that drives the main image and the gallery's start position. It
     * starts at 0, matching the first image that loadImages puts in the main view.
     */
    private int selectedIndex;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.act_pic_review);
            // A missing or empty list closes the screen at once, before any view is bound.
            imageUrls = (ArrayList<String>) getIntent().getSerializableExtra("EXTRA_URLS");
            if (imageUrls == null || imageUrls.isEmpty()) {
                finish();
                return;
            }

            initViews();
            loadImages();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void initViews() {
        mainImageView = (ImageView) findViewById(R.id.show_pic);
        layoutPicOne = findViewById(R.id.layout_pic_one);
        picOneView = (ImageView) findViewById(R.id.pic_one);
        layoutPicTwo = findViewById(R.id.layout_pic_two);
        picTwoView = (ImageView) findViewById(R.id.pic_two);
        
        mainImageView.setOnClickListener(this);
        layoutPicOne.setOnClickListener(this);
        layoutPicTwo.setOnClickListener(this);
        
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * Reads indexes 0 and 1, so the list needs at least two URLs.
     */
    private void loadImages() {
        String url = imageUrls.get(0);
        
        // 缩略图
        ImageLoaderUtils.displayAvatarOptions(url, picOneView, ImageLoaderUtils.getImageOptions(R.drawable.img_message_pic));
        
        // 原始图
        loadMainImage(url, true);
        
        loadImageView(imageUrls.get(1), picTwoView);
        
        mainImageView.setImageResource(R.drawable.img_message_pic);
    }
    
    /**
     * Used for the second thumbnail. It always downloads, even when the local file already exists,
     * and then shows the file. If the download fails, it shows the URL through the image loader
     * with a placeholder. A blank URL or a null view does nothing and leaves the view's visibility
     * unchanged.
     */
    private void loadImageView(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        
        final String localPath = FileUtil.getDownloadImageFile(url);
        
        imageView.setVisibility(View.VISIBLE);
        
        // DownloadImageTask receives the URL and the target local path as its two parameters.
        TaskUtils.execute(new DownloadImageTask(PicReviewActivity.this, new OnTaskExecuteListener() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                MLog.logd("PicReviewActivity", "start download image:" + url);
            }

            @Override
            public void onSucceed(Object result) {
                MLog.logd("PicReviewActivity", "download image:" + url + "------success");
                MLog.logd("PicReviewActivity", "down image success and show local image");
                ImageLoader.getInstance().displayImage("file://" + localPath, imageView);
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                MLog.logd("PicReviewActivity", "down image fail and show network image");
                ImageLoaderUtils.displayAvatarOptions(url, imageView, ImageLoaderUtils.getImageOptions(R.drawable.img_message_pic));
            }
        }), new String[]{url, localPath});
    }
    
    /**
     * With display true and the file already on disk, it shows the file without downloading;
     * otherwise it downloads first. With display false it only downloads and never touches
     * mainImageView.
     */
    private void loadMainImage(final String url, final boolean display) {
        try {
            final String localPath = FileUtil.getDownloadImageFile(url);
            
            // 先下载，下载完成之后读取本地缓存
            if (!FileUtil.fileExists(localPath) || !display) {
                TaskUtils.execute(new DownloadImageTask(PicReviewActivity.this, new OnTaskExecuteListener() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        MLog.logd("PicReviewActivity", "start download image:" + url);
                    }

                    @Override
                    public void onSucceed(Object result) {
                        MLog.logd("PicReviewActivity", "download image:" + url + "------success");
                        // The download finishes later, and by then the user may have tapped the
                        // other thumbnail, so the file is shown only if its URL still matches the
                        // selected one. Example: tap one, then tap two before one's file arrives.
                        // selectedIndex is now 1, the URLs differ, and one's result is dropped.
                        if (display && url.equals(imageUrls.get(selectedIndex))) {
                            // 如果显示图片
                            MLog.logd("PicReviewActivity", "down image success and show local image");
                            ImageLoader.getInstance().displayImage("file://" + localPath, mainImageView);
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        super.onFailed(e);
                        if (display) {
                            // 如果显示图片
                            MLog.logd("PicReviewActivity", "down image fail and show network image");
                            // Falls back to loading the URL directly into the main view with the
                            // placeholder image.
                            ImageLoaderUtils.displayAvatarOptions(url, mainImageView, ImageLoaderUtils.getImageOptions(R.drawable.img_message_pic));
                        }
                    }
                }), new String[]{url, localPath});
            } else if (display) {
                // 如果显示图片
                ImageLoader.getInstance().displayImage("file://" + localPath, mainImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.layout_pic_one:
                    selectPicture(true);
                    break;
                case R.id.layout_pic_two:
                    selectPicture(false);
                    break;
                case R.id.show_pic:
                    // Passes the full URL list and the current index so the gallery opens on the
                    // image shown here.
                    IntentUtil.showGalleryActivity(PicReviewActivity.this, imageUrls, selectedIndex);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }
    
    private void selectPicture(boolean isFirst) {
        try {
            if (isFirst) {
                // The selected thumbnail's frame gets the mask colour and the other frame turns
                // black.
                layoutPicOne.setBackgroundColor(getResources().getColor(R.color.material_mask_color));
                layoutPicTwo.setBackgroundColor(getResources().getColor(R.color.black));
                loadMainImage(imageUrls.get(0), true);
                // Set after loadMainImage starts. The download callback reads it only later, so it
                // sees the new index.
                selectedIndex = 0;
            } else {
                layoutPicOne.setBackgroundColor(getResources().getColor(R.color.black));
                layoutPicTwo.setBackgroundColor(getResources().getColor(R.color.material_mask_color));
                loadMainImage(imageUrls.get(1), true);
                selectedIndex = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }
}
