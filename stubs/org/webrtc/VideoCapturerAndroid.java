// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. Keeps the chosen camera; no frames are captured.
package org.webrtc;

public class VideoCapturerAndroid {

    public interface CameraErrorHandler {
        void onCameraError(String errorDescription);
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);
    }

    private String deviceName;
    private final CameraErrorHandler errorHandler;
    private int forceOrientation;

    private VideoCapturerAndroid(String deviceName, CameraErrorHandler errorHandler) {
        this.deviceName = deviceName;
        this.errorHandler = errorHandler;
    }

    public static VideoCapturerAndroid create(String deviceName, CameraErrorHandler errorHandler) {
        return new VideoCapturerAndroid(deviceName, errorHandler);
    }

    /**
     * Moves to the next camera.
     */
    public void switchCamera(CameraSwitchHandler handler) {
        int count = CameraEnumerationAndroid.getDeviceCount();
        if (count < 2) {
            return;
        }
        int index = 0;
        for (int i = 0; i < count; i++) {
            if (CameraEnumerationAndroid.getDeviceName(i).equals(deviceName)) {
                index = (i + 1) % count;
            }
        }
        deviceName = CameraEnumerationAndroid.getDeviceName(index);
        if (handler != null) {
            handler.onCameraSwitchDone(deviceName.contains("front"));
        }
    }

    public void reopenCamera() {
    }

    public void setForceOrientation(int orientation) {
        forceOrientation = orientation;
    }

    public void dispose() {
    }
}
