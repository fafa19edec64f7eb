// Stand-in for the live-media engine's GL preview view; here a plain SurfaceView that keeps the
// video size it is told.
package com.minonix.live.player.view;

import android.content.Context;
import android.view.SurfaceView;

public class LiveRenderGLView extends SurfaceView {
    private int videoWidth;
    private int videoHeight;

    public LiveRenderGLView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }
}
