// Stand-in for the live-media engine's GL preview renderer (a native renderer drawing into a
// LiveRenderGLView); the engine is not available here. The handle is a plain number.
package com.minonix.live.player;

import com.minonix.live.player.view.LiveRenderGLView;

import java.util.concurrent.atomic.AtomicLong;

public class VideoRendererGl {
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private LiveRenderGLView view;
    private long handle;

    public VideoRendererGl(LiveRenderGLView view) {
        this.view = view;
        this.handle = nextHandle.getAndIncrement();
    }

    /** The handle the engine draws the preview with; 0 after release(). */
    public long nativeRenderer() {
        return handle;
    }

    public void release() {
        handle = 0;
        view = null;
    }
}
