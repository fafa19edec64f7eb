package com.minonix.video.media;

import android.view.SurfaceView;

/**
 * Events of a VideoClient or VideoCall, delivered on the thread that opened the connection.
 */
public interface VideoEventCallback {

    void onEvent(VideoEventType event, int code, String msg);

    /**
     * @return the answer to the call; null rejects it
     */
    CallResponse onCallIncoming(String peer, boolean isVideo);

    void onCallHungUp(String peer);

    void onCallPassively(String peer);

    void onCallPassivelyCancel(String peer);

    void onVideoRendering(long key, SurfaceView view);

    void onVideoDismiss(long key, SurfaceView view);
}
