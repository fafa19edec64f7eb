/*
 * Creates and disposes WebRTC SurfaceViewRenderer views inside an Android container, running the
 * view work on the main thread. createRenderer builds the renderer asynchronously and passes it to
 * the callback after adding it to the container.
 */
package com.minonix.video.internal.call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class RendererHelper {

    public static void createRenderer(final Context context, final ViewGroup container, final RendererCallback callback, final RendererCommon.RendererEvents events) {
        // Views must be built on the UI thread, so this work is posted to the main looper. The
        // callback therefore runs there, after createRenderer has already returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SurfaceViewRenderer renderer = new SurfaceViewRenderer(context);
                renderer.setLayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        ));
                // A null shared EGL context makes the renderer set up its own context.
                renderer.init(null, events);
                renderer.setBackgroundColor(0);
                renderer.setMirror(false);
                // The view fills the container and crops the frame so its aspect ratio is kept.
                renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                if (container != null) {
                    container.addView(renderer);
                }
                if (callback != null) {
                    callback.onCreated(renderer);
                }
            }
        });
    }


    public interface RendererCallback {
        void onCreated(SurfaceViewRenderer renderer);
    }

    public static void releaseRenderer(final ViewGroup container, final SurfaceViewRenderer renderer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (container != null) {
                        container.removeAllViews();
                    }
                } catch (Exception e) {

                }
            }
        });
        // View removal is posted to the main thread, but the renderer is released right away on
        // the caller's thread, so the release can run before the views are removed.
        if (renderer != null) {
            renderer.release();
        }
    }
}
