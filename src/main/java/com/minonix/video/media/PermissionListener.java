package com.minonix.video.media;

/**
 * for request audio and camera permission.
 */
public interface PermissionListener {

    boolean onRequestCameraPermission();

    boolean onRequestAudioRecordPermission();
}
