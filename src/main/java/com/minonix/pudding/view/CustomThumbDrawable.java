/*
 * Thumb drawable whose intrinsic width and height are both twice a 15dp radius converted to pixels
 * by Util.dip2pxInt; setColor swaps in a new anti-aliased paint and asks for a redraw.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.minonix.pudding.util.Util;

public class CustomThumbDrawable extends Drawable {

    private Paint paint;
    private Context context;
    private float radius;

    public CustomThumbDrawable(Context context, int color) {
        this.context = context;
        // At density 2.0 the radius is 30px, so each intrinsic dimension is 60.
        radius = Util.dip2pxInt(15);
        setColor(color);
    }

    public void setColor(int color) {
        // Each call creates a fresh paint instead of recolouring the old one.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        invalidateSelf();
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected final boolean onStateChange(int[] state) {
        invalidateSelf();
        return false;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect rect = getBounds();
        float centerY = rect.centerY();
        float centerX = rect.centerX();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (radius * 2);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (radius * 2);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public final boolean isStateful() {
        return true;
    }

}
