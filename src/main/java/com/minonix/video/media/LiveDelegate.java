/*
 * Operations that VideoCall drives on the live engine, adding room, call, monitor, preview and
 * listener control to VideoDelegate.
 */
package com.minonix.video.media;

public interface LiveDelegate extends VideoDelegate {

    void listen();

    void openRoom(String roomId);

    void enterVideoCall();

    void enterVideoMonitor();

    /**
     * VideoCall reads isCalling and isAnswering to decide whether to report join progress and
     * whether an incoming call gets a busy reply.
     */
    boolean isCalling();

    boolean isAnswering();

    boolean isInCallMode();

    boolean isInCallMode(String roomId);

    boolean isInMonitorMode(String roomId);

    void setPermissionListener(PermissionListener listener);

    void setRemoteRenderer(VideoRenderer renderer);

    void startPreview();

    void stopPreview();

    void setVideoFrameProcessor(VideoFrameProcessor processor);

    void setDebug(boolean debug);
}
