package com.minonix.video.videosdk;

public final class R {
    private R() {
        //no instance
    }
}
