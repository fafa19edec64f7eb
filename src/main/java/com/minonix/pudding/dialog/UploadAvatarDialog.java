package com.minonix.pudding.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.minonix.pudding.R;

/**
 * Menu for a new avatar: pick a picture from the gallery or take one with the camera. The dialog
 * closes before the chosen listener runs.
 */
public class UploadAvatarDialog extends BaseDialog {

    public static final int DIALOG_CLICK_GALLERY = 101;
    public static final int DIALOG_CLICK_CAMERA = 102;

    private DialogInterface.OnClickListener galleryListener;
    private DialogInterface.OnClickListener cameraListener;

    boolean dismissing = false;

    public UploadAvatarDialog(Context context) {
        super(context);
        this.mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void initViews() {
        findViewById(R.id.from_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(DIALOG_CLICK_GALLERY);
            }
        });
        findViewById(R.id.from_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(DIALOG_CLICK_CAMERA);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
    }

    @Override
    public void onBackPressed() {
        dismissWithResult(3);
    }

    /**
     * Only the first call counts. Values other than the two item codes only close the dialog.
     */
    private void dismissWithResult(int result) {
        if (dismissing) {
            return;
        }
        dismissing = true;
        dismiss();
        if (result == DIALOG_CLICK_GALLERY) {
            if (galleryListener != null) {
                galleryListener.onClick(this, DIALOG_CLICK_GALLERY);
            }
        } else if (result == DIALOG_CLICK_CAMERA) {
            if (cameraListener != null) {
                cameraListener.onClick(this, DIALOG_CLICK_CAMERA);
            }
        }
    }

    public void setFromGalleryListener(DialogInterface.OnClickListener listener) {
        this.galleryListener = listener;
    }

    public void setFromCameraListener(DialogInterface.OnClickListener listener) {
        this.cameraListener = listener;
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_upload_avatar;
    }
}
