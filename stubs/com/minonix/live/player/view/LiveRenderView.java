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

    /** The view behind each surface, so the stand-in engine can draw frames into it. */
    private static final java.util.Map<Surface, LiveRenderView> bySurface = new java.util.concurrent.ConcurrentHashMap<>();

    private SurfaceCallback surfaceCallback;
    private volatile int framesRendered;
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

    private Surface surface;

    /** Here no window system makes the surface: the view makes one when it is shown and reports it. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (surface == null) {
            surface = new Surface(new android.graphics.SurfaceTexture(0));
            bySurface.put(surface, this);
            if (surfaceCallback != null) {
                surfaceCallback.onSurfaceCreated(surface);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (surface != null) {
            bySurface.remove(surface);
            if (surfaceCallback != null) {
                surfaceCallback.onSurfaceDestroyed(surface);
            }
            surface = null;
        }
    }

    /** A decoded frame drawn into the surface. */
    public static void deliverFrame(Surface surface, int width, int height) {
        LiveRenderView view = bySurface.get(surface);
        if (view != null) {
            view.framesRendered++;
        }
    }

    /** How many frames of its stream this view was given. */
    public int framesRendered() {
        return framesRendered;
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
