/*
 * Lets the user crop an image file named by the EXTRA_IMAGE extra and returns the saved crop's
 * path under the same key. onCreate reads the path, sets the size limit, binds the container and
 * calls loadImage. loadImage checks the file's dimensions, decodes it, reads its EXIF rotation and
 * hands off to setupCropView. setupCropView rotates the bitmap, places a new CropImageView in the
 * container and starts a CropImage session on it. The confirm button then runs saveAndReturn, and
 * onDestroy recycles the bitmaps.
 */
package com.minonix.pudding.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.util.BitmapUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.cropimage.CropImage;
import com.minonix.pudding.view.cropimage.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**<p/>
 * 功能描述：图片裁剪界面
 */

public class CropImageActivity extends BaseActivity {

    /**
     * Rebuilt on every setupCropView call and added as the container's only child.
     */
    private CropImageView cropImageView;

    private LinearLayout imageContainer;
    private LinearLayout.LayoutParams containerParams;

    private File imageFile;
    private String savedPath;

    /**
     * The decoded, unrotated image; croppedBitmap holds the rotated copy that is shown and cut
     * from.
     */
    private Bitmap sourceBitmap;
    private Bitmap croppedBitmap;

    /**
     * Set to 480 in onCreate and passed to every isSizeValid call.
     */
    private int maxSize = 0;

    /**
     * Both flags go unchanged into the CropImage constructor.
     */
    private boolean fixedAspect = true;
    private boolean circleMode = false;

    /**
     * Added to exifRotation in setupCropView; for example an EXIF value of 90 with a user rotation
     * of 0 rotates the image by 90.
     */
    private int userRotation = 0;
    private int exifRotation = 0;
    private CropImage cropImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup errors are printed and reported to Umeng analytics here instead of escaping
        // onCreate; a missing extra makes new File(null) throw a NullPointerException that also
        // lands here.
        try {
            setContentView(R.layout.act_crop_image);

            Intent intent = getIntent();
            if (intent != null) {
                imageFile = new File(intent.getStringExtra("EXTRA_IMAGE"));
            }

            maxSize = 480;

            initHeader();
            bindImageContainer();
            loadImage();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void bindImageContainer() {
        imageContainer = (LinearLayout) findViewById(R.id.image);
    }

    /**
     * Clears earlier crop state first. The first decodeFile call only yields Options, whose
     * outWidth and outHeight feed the 100-pixel minimum check; a failing image has already been
     * toasted and finished by isSizeValid.
     */
    private void loadImage() {
        croppedBitmap = null;
        cropImageView = null;
        cropImage = null;
        BitmapFactory.Options bitmapOptions = BitmapUtil.decodeFile(imageFile);
        if (isSizeValid(bitmapOptions.outWidth, bitmapOptions.outHeight, maxSize)) {
            // Decodes the real bitmap with AppConfig.WINDOW_WIDTH as the size argument.
            sourceBitmap = BitmapUtil.decodeFile(imageFile, AppConfig.WINDOW_WIDTH);
            exifRotation = BitmapUtil.getBitmapRotation(imageFile);
            setupCropView();
        }
    }

    private void setupCropView() {
        // A null result from the rotation is treated as a decode failure, so the activity shows a
        // message and closes before any view is built.
        Bitmap croppedRotation = BitmapUtil.rotate(sourceBitmap, exifRotation + userRotation, false);
        if (croppedRotation == null) {
            Toaster.show(R.string.crop_decode_failed);
            finish();
            return;
        }

        cropImageView = new CropImageView(this, null);
        // setLayerType exists only from API 11, hence the version check around it.
        if (Build.VERSION.SDK_INT >= 11) {
            cropImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        cropImageView.setImageBitmap(null);

        // Recycles the previously shown bitmap only when it is neither the source nor the new
        // rotated one, so no bitmap still in use gets recycled.
        if (croppedBitmap != null && croppedBitmap != sourceBitmap && croppedBitmap != croppedRotation) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }

        croppedBitmap = croppedRotation;
        cropImageView.setImageBitmap(croppedBitmap);
        // Called after setImageBitmap with the same bitmap and true, resetting the view's base
        // state for the new image.
        cropImageView.setImageBitmapResetBase(croppedBitmap, true);

        // 初始化裁剪类
        cropImage = new CropImage(this, cropImageView, 100, fixedAspect, circleMode);

        // The crop view fills the container in both directions.
        containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Removing old children first keeps exactly one crop view in the container when setup runs
        // again.
        imageContainer.removeAllViews();
        imageContainer.addView(cropImageView, containerParams);
        if (croppedBitmap != null) {
            cropImage.crop(croppedBitmap);
        }
    }

    /**
     * Fields are nulled after recycling, so a second call does nothing.
     */
    public void releaseBitmap() {
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the bitmaps are freed last.
        releaseBitmap();
    }

    private void saveAndReturn() {
        // The crop rectangle comes from the CropImage highlight in pixels of croppedBitmap. An
        // 80x200 selection fails the check on width; the activity then finishes with no result
        // set, which Android reports as RESULT_CANCELED.
        Rect cropRect = cropImage.mCropHighlight.getCropRect();
        if (isSizeValid(cropRect.width(), cropRect.height(), maxSize)) {
            // 裁剪并保存
            savedPath = cropImage.saveToLocal(cropImage.cropAndSave(croppedBitmap));
            // The caller reads the saved file path back from the same EXTRA_IMAGE key it sent.
            Intent intent = new Intent();
            intent.putExtra("EXTRA_IMAGE", savedPath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Only the 100-pixel lower bound is tested: 120x90 fails on height, and 100x100 passes. On
     * failure it also toasts and finishes, so callers just return.
     */
    private boolean isSizeValid(int w, int h, int maxSize) {
        if (w < 100 || h < 100) {
            Toaster.show(getString(R.string.crop_image_toosmall, 100, 100));
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The back arrow finishes without a result, and the confirm text button runs saveAndReturn.
     */
    private void initHeader() {
        ImageView backBtn = (ImageView) findViewById(R.id.butn_left);
        backBtn.setImageResource(R.drawable.sel_butn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_crop);

        TextView confirmBtn = (TextView) findViewById(R.id.butn_right);
        confirmBtn.setText(R.string.butn_confirm);
        confirmBtn.setBackgroundResource(R.drawable.sel_butn_header);
        // Pads the confirm button by 10 dp left and right and 5 dp top and bottom, converted to
        // pixels.
        confirmBtn.setPadding(Util.dip2pxInt(10.0F), Util.dip2pxInt(5.0F), Util.dip2pxInt(10.0F), Util.dip2pxInt(5.0F));
        confirmBtn.setVisibility(View.VISIBLE);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndReturn();
            }
        });

    }
}
