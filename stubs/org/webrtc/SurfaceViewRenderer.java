// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. A plain SurfaceView that counts the frames drawn
// into it and tells its events of the first; it keeps no picture, so a snapshot fails.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {

    public interface SnapShotListener {
        void OnSnapShotDone(boolean result, String filepath);
    }

    private RendererCommon.RendererEvents events;
    private boolean mirror;
    private RendererCommon.ScalingType scalingType;
    private SnapShotListener snapShotListener;
    private volatile int framesRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        this.events = events;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setSnapShotListener(SnapShotListener listener) {
        snapShotListener = listener;
    }

    public void setSnapShot(String path) {
        if (snapShotListener != null) {
            snapShotListener.OnSnapShotDone(false, path);
        }
    }

    @Override
    public void renderFrame(int width, int height) {
        RendererCommon.RendererEvents listener = events;
        if (framesRendered++ == 0 && listener != null) {
            listener.onFirstFrameRendered();
        }
    }

    /** How many frames were drawn into this view. */
    public int framesRendered() {
        return framesRendered;
    }

    public void release() {
        events = null;
    }
}
