package com.minonix.video.internal.listener;

/**
 * Events of a signalling connection. onConsoleEvent: 0 connected, 1 disconnected, 2 logged in,
 * 4 login failed (msg = reason), 5 kicked. Call events go to onControlEvent (WebRTC signalling)
 * or onVideoControlEvent (live signalling).
 */
public abstract class ConsoleListener {

    public void onConsoleEvent(int evt, int code, String msg) {
    }

    public void onControlEvent(int type, Object session, Object arg1, Object arg2) {
    }

    public void onVideoControlEvent(int type, Object session, Object arg1, Object arg2) {
    }
}
