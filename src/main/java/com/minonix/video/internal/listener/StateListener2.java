package com.minonix.video.internal.listener;

import android.view.SurfaceView;

import com.minonix.video.internal.session.CallSession;

/**
 * Media state callbacks of a call. The engines report through the engine-side methods (onInfo,
 * onHangUp, onRemoteViewAdded, ...); each of them forwards to the method the clients override
 * (onVideoInfo, onClosed, onVideoRendering, ...), so a client overrides only what it needs.
 */
public abstract class StateListener2 {

    public void onReady() {
    }

    public void onCalling() {
    }

    public void onStateChanged(int state) {
    }

    public void onReleased() {
    }

    /**
     * An error ended or broke the call.
     */
    public void onError(CallSession session, int code, String message) {
        onCallError(session, code, message);
    }

    public void onCallError(CallSession session, int code, String message) {
    }

    /**
     * The media connection of a call is up.
     */
    public void onConnected(CallSession session) {
        onCallConnected(session);
    }

    public void onCallConnected(CallSession session) {
    }

    /**
     * The peer hung up.
     */
    public void onHangUp(CallSession session) {
        onClosed(session);
    }

    public void onClosed(CallSession session) {
        onCallClosed(session);
    }

    public void onCallClosed(CallSession session) {
    }

    public void onInfo(int what) {
        onVideoInfo(what);
    }

    public void onVideoInfo(int what) {
    }

    public void onRemoteViewAdded(long key, SurfaceView view) {
        onRemoteViewReady(key, view);
    }

    public void onRemoteViewReady(long key, SurfaceView view) {
        onVideoRendering(key, view);
    }

    public void onRemoteViewRemoved(long key, SurfaceView view) {
        onVideoDismiss(key, view);
    }

    public void onVideoRendering(long key, SurfaceView view) {
    }

    public void onVideoDismiss(long key, SurfaceView view) {
    }

    /**
     * The peer cannot take another video stream, so the call stays one-way.
     */
    public void onRemoteStreamFull() {
        onVideoSessionMode();
    }

    /**
     * The local side entered two-way call mode.
     */
    public void onConnected() {
        onListenMode();
    }

    /**
     * The local side left call mode and only watches the peer.
     */
    public void onEnded() {
        onMonitorMode();
    }

    /**
     * The peer stopped using the local stream.
     */
    public void onTimeout() {
    }

    public void onVideoSessionMode() {
    }

    public void onListenMode() {
    }

    public void onMonitorMode() {
    }
}
