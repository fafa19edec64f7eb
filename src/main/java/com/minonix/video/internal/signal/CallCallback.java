package com.minonix.video.internal.signal;

import com.minonix.video.internal.report.CallReportListener;

/**
 * The live signalling the media engine drives.
 */
public interface CallCallback extends com.minonix.video.internal.callback.CallCallback,
        CallReportListener {

    void openRoom(String roomId);

    /**
     * Withdraws an outgoing call to peer that was not answered yet.
     */
    void cancelCall(String peer);

    void sendBye(String peer);

    /**
     * Opens the own room so calls can come in.
     */
    void startListen(String userId);

    void stopListen(String userId);

    /**
     * Asks peer to open media in room roomId.
     */
    void sendCallRequest(String peer, String roomId, boolean audio, boolean video);

    /**
     * Asks the server for a new UDP media server.
     */
    void requestUdpServer();

    void onLiveStarted();

    void onLiveStopped();
}
