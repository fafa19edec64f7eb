// Stand-in for the live-media engine's remote video view; here a plain SurfaceView that reports
// its surface to the engine and keeps the video size and scaling it is told.
package com.minonix.live.player.view;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class LiveRenderView extends SurfaceView implements SurfaceHolder.Callback {

    public interface SurfaceCallback {
        void onSurfaceCreated(Surface surface);

        void onSurfaceDestroyed(Surface surface);
    }

    private SurfaceCallback surfaceCallback;
    private boolean scaleXY;
    private int videoWidth;
    private int videoHeight;

    public LiveRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setSurfaceCallback(SurfaceCallback callback) {
        surfaceCallback = callback;
    }

    public void setScaleXY(boolean enable) {
        scaleXY = enable;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceCreated(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceDestroyed(holder.getSurface());
        }
    }
}
