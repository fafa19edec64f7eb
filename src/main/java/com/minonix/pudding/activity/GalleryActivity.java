/*
 * Shows a full-screen pager over a list of image URLs passed in the intent, opened at a given
 * index and finished at once if the list is null or empty. The adapter's item-change callback
 * keeps currentUrl and the "n/total" label in step with the page. A tap closes the screen and a
 * long tap opens a save dialog. Saving reuses a file already at the download path, or downloads it
 * with DownloadImageTask, then registers the file with the gallery through Util.updateGallery.
 * Exceptions during setup and saving are printed and reported to analytics.
 */
package com.minonix.pudding.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.dialog.SavePicDialog;
import com.minonix.pudding.task.DownloadImageTask;
import com.minonix.pudding.task.OnTaskExecuteListener;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.TaskUtils;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.gallerywidget.BasePagerAdapter;
import com.minonix.pudding.view.gallerywidget.GalleryViewPager;
import com.minonix.pudding.view.gallerywidget.UrlPagerAdapter;
import com.minonix.pudding.view.touchview.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The gallery activity shows the photo of album, the package includes all of the photo's address.
 */
public class GalleryActivity extends Activity {
    private ArrayList<String> imageUrls;

    /**
     * URL of the page last reported by the adapter; this is the image the save dialog acts on.
     */
    private String currentUrl;
    private TextView indexText;
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.act_gallery);

            imageUrls = (ArrayList<String>) getIntent().getSerializableExtra("EXTRA_URLS");
            // Defaults to the first image when the extra is missing.
            currentIndex = getIntent().getIntExtra("EXTRA_CURRENT_ITEM", 0);
            if (imageUrls == null || imageUrls.isEmpty()) {
                finish();
                return;
            }
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            indexText = (TextView) findViewById(R.id.show_item);

            UrlPagerAdapter adapter = new UrlPagerAdapter(this, imageUrls);
            adapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
                @Override
                public void onItemChange(int currentPosition) {
                    currentUrl = imageUrls.get(currentPosition);
                    // Positions are zero-based, so the label adds one: position 2 of 5 images
                    // shows "3/5".
                    indexText.setText((currentPosition + 1) + "/" + imageUrls.size());
                }
            });

            GalleryViewPager pager = (GalleryViewPager) findViewById(R.id.viewer);
            // Keeps two pages on each side of the current one loaded, so nearby images are ready
            // when swiping.
            pager.setOffscreenPageLimit(2);
            pager.setAdapter(adapter);
            // Set after the adapter is attached, so the pager can move to the requested index.
            pager.setCurrentItem(currentIndex);

            adapter.setOnTapClickListener(new TouchImageView.OnTapClickListener() {
                @Override
                public void onTapClick() {
                    finish();
                }
            });

            adapter.setOnTapLongClickListener(new TouchImageView.OnTapLongClickListener() {
                @Override
                public void onTapLongClick(View v) {
                    showSaveDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }
    }

    private void showSaveDialog() {
        try {
            SavePicDialog dialog=new SavePicDialog(GalleryActivity.this);
            // Passing null leaves the cancel button without a click action.
            dialog.setCancel(null);
            dialog.setSavePic(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toaster.show("save picture:" + currentUrl);
                    saveImage(currentUrl);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }
    }

    private void saveImage(String url) {
        try {
            // FileUtil.getDownloadImageFile maps the URL to a local path; an existing file there
            // is reused without another download.
            final String filePath = FileUtil.getDownloadImageFile(url);
            if (FileUtil.fileExists(filePath)) {
                boolean result = Util.updateGallery(filePath, getApplicationContext());
                // The success toast appears only when updateGallery returns true; a false result
                // shows nothing.
                if (result) {
                    Toaster.show(R.string.save_pic_success);
                }
            } else {
                DownloadImageTask task = new DownloadImageTask(getApplicationContext(), new OnTaskExecuteListener() {
                    @Override
                    public void onSucceed(Object object) {
                        boolean result = Util.updateGallery(filePath, getApplicationContext());
                        if (result) {
                            Toaster.show(R.string.save_pic_success);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        super.onFailed(throwable);
                        Toaster.show(R.string.save_pic_failed);
                    }
                });
                // The task gets the URL and the target path; onSucceed then registers that same
                // path with the gallery.
                TaskUtils.execute(task, url, filePath);
            }
        } catch (Exception e) {
            MobclickAgent.reportError(this.getApplicationContext(), e);
            e.printStackTrace();
        }

    }
}
