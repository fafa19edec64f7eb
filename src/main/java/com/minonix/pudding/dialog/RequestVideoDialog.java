package com.minonix.pudding.dialog;

import android.content.Context;

/**
 * Asks whether to accept a video request from the robot. It works as CustomDialog, but a tap
 * around the panel or Back does not close it: the request is answered only with the accept or
 * cancel button.
 */
public class RequestVideoDialog extends CustomDialog {

    public RequestVideoDialog(Context context) {
        super(context);
        setCannotClose(true);
    }
}
