// Stand-in for the live-media engine's permission hook (native engine asks the app for camera and
// microphone permission through it); the engine is not available here.
package com.minonix.live.player;

public class PermissionManager {

    public interface PermissionListener {
        boolean onRequestCameraPermission();

        boolean onRequestAudioRecordPermission();
    }

    private static PermissionListener listener;

    public static void setPermissionListener(PermissionListener permissionListener) {
        listener = permissionListener;
    }
}
