package com.minonix.video.internal.listener;

/**
 * Result of a snapshot. The engines report through onSnapShot (WebRTC) or onCaptureDone (live);
 * both end in onCaptureResult.
 */
public abstract class CaptureListener {

    public abstract void onCaptureResult(boolean success, String path);

    public void onSnapShot(boolean success, String path) {
        onCaptureResult(success, path);
    }

    public void onCaptureDone(boolean success, String path) {
        onCaptureResult(success, path);
    }
}
