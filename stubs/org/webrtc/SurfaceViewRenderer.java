// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. A plain SurfaceView; with no frames drawn, a snapshot fails.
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

    public void release() {
        events = null;
    }
}
