package com.minonix.pudding.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.minonix.pudding.R;

/**
 * Menu of a picture or video in the robot's gallery: 1 add to the cloud gallery (addFamilyDynamics,
 * as the family dynamics list's own menu does), 2 save to the phone, 3 delete, 4 cancel. Which items
 * show depends on where the viewer was opened from: only family dynamics entries can be added to
 * the cloud gallery, and only the family dynamics, cloud gallery and local snapshots can be deleted.
 */
public class PuddingGalleryMenuDialog extends BaseDialog {

    public static final int DIALOG_CLICK_ITEM1 = 101;
    public static final int DIALOG_CLICK_ITEM2 = 102;
    public static final int DIALOG_CLICK_ITEM3 = 103;
    public static final int DIALOG_CLICK_ITEM4 = 104;

    private String launcherFrom;

    private DialogInterface.OnClickListener item1Listener;
    private DialogInterface.OnClickListener item2Listener;
    private DialogInterface.OnClickListener item3Listener;
    private DialogInterface.OnClickListener item4Listener;

    public PuddingGalleryMenuDialog(Context context, String launcherFrom) {
        super(context);
        this.mContext = context;
        this.launcherFrom = launcherFrom;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void initViews() {
        findViewById(R.id.add_to_family_dynamics).setVisibility(
                "EXTRA_FROM_FAMILYDYNAMICS".equalsIgnoreCase(launcherFrom) ? View.VISIBLE : View.GONE);
        boolean canDelete = "EXTRA_FROM_FAMILYDYNAMICS".equalsIgnoreCase(launcherFrom)
                || "EXTRA_FROM_CLOUD_GALLERY".equalsIgnoreCase(launcherFrom)
                || "EXTRA_FROM_VIDEO_SNAPSHOT".equalsIgnoreCase(launcherFrom);
        findViewById(R.id.delete).setVisibility(canDelete ? View.VISIBLE : View.GONE);

        findViewById(R.id.add_to_family_dynamics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(DIALOG_CLICK_ITEM1);
            }
        });
        findViewById(R.id.save_to_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(DIALOG_CLICK_ITEM2);
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(DIALOG_CLICK_ITEM3);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(DIALOG_CLICK_ITEM4);
            }
        });
        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(3);
            }
        });
    }

    @Override
    public void onBackPressed() {
        onDismiss(3);
    }

    /**
     * Closes at once, then calls the listener of the tapped item with its code as which. The
     * activity keeps one instance and shows it again, so there is no once-only flag; listeners
     * are read at this point.
     */
    public void onDismiss(int option) {
        dismiss();
        DialogInterface.OnClickListener listener = null;
        if (option == DIALOG_CLICK_ITEM1) {
            listener = item1Listener;
        } else if (option == DIALOG_CLICK_ITEM2) {
            listener = item2Listener;
        } else if (option == DIALOG_CLICK_ITEM3) {
            listener = item3Listener;
        } else if (option == DIALOG_CLICK_ITEM4) {
            listener = item4Listener;
        }
        if (listener != null) {
            listener.onClick(this, option);
        }
    }

    public void setMenuItem1Listener(DialogInterface.OnClickListener listener) {
        this.item1Listener = listener;
    }

    public void setMenuItem2Listener(DialogInterface.OnClickListener listener) {
        this.item2Listener = listener;
    }

    public void setMenuItem3Listener(DialogInterface.OnClickListener listener) {
        this.item3Listener = listener;
    }

    public void setMenuItem4Listener(DialogInterface.OnClickListener listener) {
        this.item4Listener = listener;
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_pudding_gallery_menu;
    }
}
