package com.minonix.pudding.home.model;

import android.graphics.Bitmap;

/**
 * What the status line of the home page shows: a text, an icon (null for none) and whether the
 * robot is playing or paused.
 */
public class StateResult {

    public String text;

    public Bitmap bitmap;

    public boolean isPlaying;

    public boolean isPauseing;

}
