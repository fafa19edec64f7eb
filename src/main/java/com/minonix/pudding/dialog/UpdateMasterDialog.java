package com.minonix.pudding.dialog;

import android.content.Context;

import com.minonix.pudding.R;

/**
 * The custom dialog for the robot's update notes: same title, message and two buttons as
 * CustomDialog, but the message scrolls, since a version's feature list can be long.
 */
public class UpdateMasterDialog extends CustomDialog {

    public UpdateMasterDialog(Context context) {
        super(context);
    }

    @Override
    public int getContentResourceId() {
        // Same ids as dialog_custom, with the message inside a ScrollView.
        return R.layout.dialog_update_master;
    }
}
