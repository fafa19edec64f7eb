/*
 * Displays a full-screen pager over image entities passed in the launch intent, with an "n /
 * total" counter. It offers add-to-family-dynamics, save, delete and share actions on the image
 * currently shown. The launch source extra decides which delete path runs (family dynamics
 * request, cloud gallery request or local file) and whether the counter is visible. currentIndex
 * holds the 1-based position maintained by updateIndex, and each action reads
 * imageList.get(currentIndex - 1). After a successful delete the entry is removed, a local
 * broadcast is sent, and the pager is rebuilt, or the activity finishes if the list is now empty.
 */
package com.minonix.pudding.gallery.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.dialog.PuddingGalleryMenuDialog;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsAddReq;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsDeleteReq;
import com.minonix.pudding.gallery.adapter.PuddingGalleryDetailPagerAdapter;
import com.minonix.pudding.gallery.entity.PuddingImageDeleteReq;
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.gallery.helper.MinonixGalleryHepler;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.DBUtil;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.view.gallerywidget.GalleryViewPager;
import com.minonix.pudding.view.touchview.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PuddingGalleryDetailActivity extends BaseActivity {

    private GalleryViewPager galleryViewPager;

    private PuddingGalleryDetailPagerAdapter pagerAdapter;

    private ImageView downloadButton;

    private TextView indexText;

    /**
     * Starts empty and is replaced by the intent's parcelable list in setupPager.
     */
    private List<MinonixImageEntity> imageList = new ArrayList<>();

    /**
     * Total shown in the counter. It is set to the list size in setupPager and again after each
     * delete.
     */
    private int imageCount = 1;

    /**
     * 1-based position of the visible image. Every action subtracts one to index imageList.
     */
    private int currentIndex = 1;

    /**
     * Created on first use and kept. Its four item listeners are reassigned each time it is shown.
     */
    private PuddingGalleryMenuDialog menuDialog;

    private ApiHelper apiHelper;

    /**
     * Non-null only while a delete or add request is in progress. hideProgress sets it back to
     * null.
     */
    private ProgressView progressView;

    /**
     * Launch source extra. It selects the delete route, hides the counter for message-center
     * launches, and gates the share events.
     */
    private String launcherFrom;

    private View guideView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_minonix_gallery_detail);
        apiHelper = ApiHelper.getInstance();
        initTitleBar();
        // initViews must run before setupPager, because setupPager uses galleryViewPager,
        // indexText and guideView.
        initViews();
        setupPager();
    }

    private void setupPager() {
        if (getIntent() != null) {
            imageList = getIntent().getParcelableArrayListExtra("EXTRA_LIST");
            // A missing or empty list ends the activity. The return stops the adapter from being
            // built over no data.
            if (imageList == null || imageList.size() == 0) {
                finish();
                return;
            }
        }
        pagerAdapter = new PuddingGalleryDetailPagerAdapter(this, imageList);
        galleryViewPager.setAdapter(pagerAdapter);
        if (getIntent() != null) {
            // The first jump happens before the page listener is attached, so it is not reported.
            galleryViewPager.setCurrentItem(getIntent().getIntExtra("EXTRA_POSITION", 0));
            galleryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    updateIndex(arg0);
                }

            });
            // The same position is applied again once the listener is attached. Because the page
            // does not change, onPageSelected does not fire for it, which is why updateIndex is
            // called explicitly below.
            int position = getIntent().getIntExtra("EXTRA_POSITION", 0);
            MLog.logi("PuddingGalleryDetailActivity", "position:" + position);
            galleryViewPager.setCurrentItem(position);
            // Set before updateIndex so the counter and its clamp use the real size rather than
            // the default of 1.
            imageCount = imageList.size();
            launcherFrom = getIntent().getStringExtra("EXTRA_LAUNCHER_FROM");
            // Message-center launches hide the counter. INVISIBLE keeps its layout space.
            if ("EXTRA_FROM_MSGCENTER".equalsIgnoreCase(launcherFrom)) {
                indexText.setVisibility(View.INVISIBLE);
            } else {
                indexText.setVisibility(View.VISIBLE);
            }
            updateIndex(position);

            pagerAdapter.setOnTapLongClickListener(new TouchImageView.OnTapLongClickListener() {
                @Override
                public void onTapLongClick(View v) {
                    showMenuDialog();
                }
            });

            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the guide stores a flag through DBUtil and hides the guide.
                    DBUtil.saveGuideToDB("FALG_ADD_FAMILY_DYNAMICS");
                    guideView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void initTitleBar() {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(getString(R.string.view_photo));
        // The title text is set but kept invisible.
        textView.setVisibility(View.INVISIBLE);
        ImageView back = (ImageView) findViewById(R.id.butn_left);
        back.setImageResource(R.drawable.sel_butn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        indexText = (TextView) findViewById(R.id.index_tv);
        downloadButton = (ImageView) findViewById(R.id.download_iv);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });
        ((ImageView) findViewById(R.id.iv_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
        galleryViewPager = (GalleryViewPager) findViewById(R.id.minonix_gallery_detail_viewer);
        guideView = findViewById(R.id.guide_l2);
        guideView.setVisibility(View.GONE);
    }

    /**
     * Converts the pager's 0-based position to the 1-based counter, capped at imageCount. For
     * example, index 4 with 5 images shows "5 / 5". Index 5 after the list shrinks to 5 is clamped
     * to "5 / 5".
     */
    private void updateIndex(int index) {
        currentIndex = index + 1;
        if (currentIndex > imageCount) {
            currentIndex = imageCount;
        }
        indexText.setText(currentIndex + " / " + imageCount);
    }

    /**
     * Item 1 adds to family dynamics, item 2 saves, item 3 deletes, and item 4 does nothing. The
     * launch source is passed to the dialog only when it is first built.
     */
    private void showMenuDialog() {
        if (menuDialog == null) {
            menuDialog = new PuddingGalleryMenuDialog(this,launcherFrom);
        }
        menuDialog.setMenuItem1Listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addToFamilyDynamics();
            }
        });
        menuDialog.setMenuItem2Listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveImage();
            }
        });
        menuDialog.setMenuItem3Listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCurrentImage();
            }
        });
        menuDialog.setMenuItem4Listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        menuDialog.show();
    }

    /**
     * Chooses the delete route from launcherFrom. Any other source, including the message center
     * or null, deletes nothing.
     */
    private void deleteCurrentImage() {
        final MinonixImageEntity entity = imageList.get(currentIndex - 1);
        if (entity != null) {
            if ("EXTRA_FROM_FAMILYDYNAMICS".equalsIgnoreCase(launcherFrom)) {
                deleteFamilyDynamicsImage(entity);
            } else if ("EXTRA_FROM_CLOUD_GALLERY".equalsIgnoreCase(launcherFrom)) {
                deleteCloudImage(entity);
            } else if ("EXTRA_FROM_VIDEO_SNAPSHOT".equalsIgnoreCase(launcherFrom)) {
                deleteLocalImage(entity);
            }
        }
    }

    /**
     * Deletes the file synchronously. The entry is removed from imageList, and refreshAfterDelete
     * runs, only when FileUtil reports success.
     */
    private void deleteLocalImage(MinonixImageEntity entity) {
        if (FileUtil.deleteFile(new File(entity.getImagePath()))) {
            Toaster.show(getString(R.string.del_device_succeed));
            imageList.remove(entity);
            refreshAfterDelete();
        } else {
            Toaster.show(getString(R.string.delete_failed));
        }
    }

    /**
     * Sends a request containing a one-element id list. Only the success callback removes the
     * entity and refreshes. On error the progress is hidden, a failure toast is shown, and the
     * list stays as it was.
     */
    private void deleteCloudImage(final MinonixImageEntity entity) {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(entity.getId());
        PuddingImageDeleteReq request = new PuddingImageDeleteReq();
        request.setIds(ids);
        showProgress();
        apiHelper.deletePuddingCloudGallery(request, "PuddingGalleryDetailActivity", new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData result) {
                onDeleteSuccess(result);
            }

            public void onDeleteSuccess(JuanRspData result) {
                imageList.remove(entity);
                hideProgress();
                refreshAfterDelete();
                Toaster.show(getString(R.string.del_device_succeed));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toaster.show(getString(R.string.delete_failed));
            }
        });
    }

    private void deleteFamilyDynamicsImage(final MinonixImageEntity entity) {
        // Reports event 141 for a video and 144 for an image before the request is sent.
        if (entity.isVideo()) {
            EventAgent.onEvent("141");
        } else {
            EventAgent.onEvent("144");
        }
        FamilyDynamicsDeleteReq request = new FamilyDynamicsDeleteReq();
        // The id is sent as a string here, unlike the Integer list used by the cloud delete
        // request.
        request.setIds(entity.getId() + "");
        showProgress();
        apiHelper.deleteFamilyDynamics(request, "PuddingGalleryDetailActivity", new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData result) {
                onDeleteSuccess(result);
            }

            // Same success path as the cloud delete: remove the entity, hide the progress view,
            // rebuild the pager, then toast.
            public void onDeleteSuccess(JuanRspData result) {
                imageList.remove(entity);
                hideProgress();
                refreshAfterDelete();
                Toaster.show(getString(R.string.del_device_succeed));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toaster.show(getString(R.string.delete_failed));
            }
        });
    }

    /**
     * The refresh broadcast is sent before the empty check, so listeners are notified even when
     * this screen then finishes.
     */
    private void refreshAfterDelete() {
        Intent intent = new Intent("BROADCAST_REFRESH_MINONIX_GALLERY_DATA");
        LocalBroadcastManager.getInstance(GlobalApplication.mApp).sendBroadcast(intent);

        if (imageList == null || imageList.size() == 0) {
            finish();
        } else {
            imageCount = imageList.size();
            // The adapter is rebuilt because entries were removed. Keeping index = currentIndex -
            // 1 lands on the image that followed the deleted one. For example, with 3 images,
            // deleting the 3rd gives index 2. ViewPager clamps that to the last page, and
            // updateIndex shows "2 / 2".
            pagerAdapter = new PuddingGalleryDetailPagerAdapter(this, imageList);
            galleryViewPager.setAdapter(pagerAdapter);
            int index = currentIndex - 1;
            // Guards the index against going negative.
            if (index < 0) {
                index = 0;
            }
            galleryViewPager.setCurrentItem(index);
            updateIndex(index);
        }
    }

    /**
     * Keeps at most one progress view. A second request started while one is showing reuses it,
     * and the first hideProgress closes it.
     */
    private void showProgress() {
        if (progressView == null) {
            progressView = new ProgressView(this, R.string.del_msging);
            progressView.show();
        }
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.hide();
            progressView = null;
        }
    }

    /**
     * Reports event 140 for a video or 143 for an image, then sends a one-element id list. On
     * success, the guide is shown whenever DBUtil.isAddFamilyDynamicsGuide() returns false.
     */
    private void addToFamilyDynamics() {
        final MinonixImageEntity entity = imageList.get(currentIndex - 1);
        if (entity != null) {
            if (entity.isVideo()) {
                EventAgent.onEvent("140");
            } else {
                EventAgent.onEvent("143");
            }
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ids.add(entity.getId());
            FamilyDynamicsAddReq request = new FamilyDynamicsAddReq();
            request.setIds(ids);
            showProgress();
            apiHelper.addFamilyDynamics(request, "PuddingGalleryDetailActivity", new Response.Listener<JuanRspData>() {
                @Override
                public void onResponse(JuanRspData result) {
                    onAddSuccess(result);
                }

                public void onAddSuccess(JuanRspData result) {
                    hideProgress();

                    if (!DBUtil.isAddFamilyDynamicsGuide()) {
                        guideView.setVisibility(View.VISIBLE);
                    }

                    Toaster.show(getString(R.string.add_seccess));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    Toaster.show(getString(R.string.add_failed));
                }
            });
        }
    }

    /**
     * Hands the current entity straight to the gallery helper to save.
     */
    private void saveImage() {
        final MinonixImageEntity entity = imageList.get(currentIndex - 1);
        MinonixGalleryHepler.getInstance().save(entity);
    }

    /**
     * Maps the entity to a share type code. A category 1 video gives type 2, with a video path
     * derived from the image path and the image as scene. Other videos give type 4, with content,
     * thumb and length. A category 1 image gives type 1, with its path used for both content and
     * scene. Other images give type 3, with content and thumb. videoDuration stays -1 except for
     * type 4.
     */
    private void shareImage() {
        final MinonixImageEntity entity = imageList.get(currentIndex - 1);
        if (entity != null) {
            String content = null;
            String scenePath = null;
            int videoDuration = -1;
            int localImageType = -1;

            if (entity.isVideo()) {
                if(1 != entity.getCategory()){
                    localImageType = 4;
                    content = entity.getContent();
                    scenePath = entity.getThumb();
                    videoDuration = entity.getLength();
                }else{
                    localImageType = 2;
                    content = MinonixGalleryHepler.getInstance().getVideoPath(entity.getImagePath());
                    scenePath= entity.getImagePath();
                }
            }else{
                if (1 == entity.getCategory()) {
                    localImageType = 1;
                    content = entity.getImagePath();
                    scenePath = entity.getImagePath();
                }else{
                    localImageType = 3;
                    content = entity.getContent();
                    scenePath = entity.getThumb();
                }
            }

            // Share events are reported only for family-dynamics launches: 167 for type 3 and 166
            // for type 4.
            if( "EXTRA_FROM_FAMILYDYNAMICS".equalsIgnoreCase(launcherFrom)){
                if( localImageType == 3){
                    EventAgent.onEvent("167");
                }else if(  localImageType == 4){
                    EventAgent.onEvent("166");
                }
            }

            IntentUtil.showShareEntryActivity(this, null, null, content, scenePath,localImageType, videoDuration);
        }
    }

}
