package com.minonix.pudding.videoplayer.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels (in the current orientation).
 */
public class DensityUtil {

    public static float getWidthInPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static float getHeightInPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
