/*
 * Draws a slider track as bitmaps and, when asked, a label for each dot. An empty dot list gives a
 * plain line across the bounds. Otherwise each dot's mX places a node image, and a selected dot
 * splits the track into a selected bar from the first dot and an unselected bar to the last. The
 * constructor builds the paints and measures textHeight once. getIntrinsicHeight adds that height
 * to dp paddings, and both draw and drawText depend on it for vertical placement.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.minonix.pudding.R;
import com.minonix.pudding.util.BitmapUtil;

import java.util.List;

public class CustomDrawable extends Drawable {

    private final ComboSeekBar seekBar;
    private final Drawable thumb;
    /**
     * Held by reference from the caller. draw reads mX and isSelected from each entry, and
     * drawText reads id and text.
     */
    private List<ComboSeekBar.Dot> dots;
    private Paint normalTextPaint;//未选中文字画笔
    private Paint selectedTextPaint;//选中文字画笔
    private Paint linePaint;//线画笔
    private Paint selectedBarPaint;//选中段画笔
    private Paint dotPaint;
    private float spacing;
    /**
     * Starts false, so drawText draws nothing until setIsShowText(true) is called.
     */
    private boolean showText;//if need text visible
    private int textHeight;
    private float topPadding;
    private float bottomPadding;
    private Context context;
    /**
     * Used as a text size in pixels, since Paint.setTextSize takes pixels.
     */
    private int unit;
    private boolean alternate;

    public CustomDrawable(Drawable thumb, ComboSeekBar seekBar,
                          float spacing, List<ComboSeekBar.Dot> dots, int color,
                          int unit, boolean alternate, Context context) {
        this.alternate = alternate;
        this.seekBar = seekBar;
        this.thumb = thumb;
        this.dots = dots;
        this.unit = unit;
        this.context = context;
        this.normalTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.normalTextPaint.setColor(color);
        this.normalTextPaint.setAlpha(255);
        this.selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.selectedTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.selectedTextPaint.setColor(color);
        this.selectedTextPaint.setAlpha(255);
        this.spacing = spacing;

        linePaint = new Paint();
        linePaint.setColor(color);
        selectedBarPaint = new Paint();
        selectedBarPaint.setColor(color);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(color);

        // The glyph is measured while the bold paint is at twice the unit size, before both paints
        // drop back to unit. With unit 12, textHeight is the height of a bold "M" at 24px.
        Rect bounds = new Rect();
        selectedTextPaint.setTextSize(this.unit * 2);
        selectedTextPaint.getTextBounds("M", 0, 1, bounds);

        normalTextPaint.setTextSize(this.unit);

        // After this line the selected and normal paints differ only in the bold typeface.
        selectedTextPaint.setTextSize(this.unit);

        textHeight = bounds.height();
        // Paddings scale with display density; at density 2.0 they are 10px and 6px.
        topPadding = dpToPx(5);
        bottomPadding = dpToPx(3);
    }

    /**
     * Resolves density through the seek bar's context, not the context field.
     */
    private float dpToPx(int dps) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dps,
                seekBar.getContext().getResources().getDisplayMetrics());
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected final boolean onStateChange(int[] state) {
        // Requests a redraw on any state change; returning false tells the caller the drawable
        // itself reported no change.
        invalidateSelf();
        return false;
    }

    @Override
    public final boolean isStateful() {
        return true;
    }

    @Override
    public final int getIntrinsicHeight() {
        // selectedBarPaint's stroke width is never set in this class, so with the Paint default of
        // 0 the alternate height is 0 + 10 + 2*20 + 6 = 56 for textHeight 20 at density 2.0. The
        // other branch with spacing 30 gives 30 + 6 + 20 + 10 = 66. The result is truncated to
        // int.
        return alternate ?
                (int) (selectedBarPaint.getStrokeWidth() + topPadding + textHeight * 2 + bottomPadding)
                :
                (int) (spacing + bottomPadding + textHeight + topPadding);
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        thumb.setBounds(bounds);
    }

    @Override
    public final void draw(Canvas canvas) {
        // The centre comes from the intrinsic height, not the bounds, so the track keeps the same
        // y however tall the bounds are.
        int centerY = getIntrinsicHeight() / 2;
        if (dots.size() == 0) {
            canvas.drawLine(0, centerY, getBounds().right, centerY, linePaint);
            return;
        }

        for (int i = 0; i < dots.size(); i++) {
            ComboSeekBar.Dot dot = dots.get(i);

            // Both bars span bH/2 to 3*bH/2 below centerY, where bH is the unselected bar bitmap's
            // height. For bH 8 and centerY 28 the rect runs from y 32 to 40. The selected image is
            // stretched from the first dot to this dot, and the unselected one from this dot to
            // the last.
            if (dot.isSelected) {
                Bitmap bitmap = BitmapUtil.readBitMap(context, R.drawable.bg_vol_node_unselected);
                int bH = bitmap.getHeight();
                canvas.drawBitmap(BitmapUtil.readBitMap(context, R.drawable.bg_vol_node_selected), null,
                        new Rect(dots.get(0).mX, centerY + bH / 2, dot.mX,
                                centerY + 3 * bH / 2), selectedBarPaint);
                canvas.drawBitmap(bitmap,
                        null, new Rect(dot.mX, centerY + bH / 2, dots.get(dots.size() - 1).mX,
                                centerY + 3 * bH / 2), linePaint);

                // Dots before i were already drawn as unselected nodes in earlier passes, and
                // these calls paint over them. The current dot gets the switch button, centred on
                // mX and raised a third of its height above centerY.
                for (int j = 0; j <= i; j++) {
                    ComboSeekBar.Dot dot1 = dots.get(j);
                    if (j == i) {
                        Bitmap btn = BitmapUtil.readBitMap(context, R.drawable.button_switch_on);
                        canvas.drawBitmap(btn, dot1.mX - btn.getWidth() / 2, centerY - btn.getHeight() / 3,
                                dotPaint);
                    } else {
                        canvas.drawBitmap(BitmapUtil.readBitMap(context, R.drawable.img_vol_node_selected),
                                dot1.mX,
                                centerY,
                                dotPaint);
                    }
                }
            } else {
                // The node's top-left corner sits at (mX, centerY), unlike the button, which is
                // centred on mX.
                canvas.drawBitmap(BitmapUtil.readBitMap(context, R.drawable.img_vol_node_unselected),
                        dot.mX,
                        centerY,
                        dotPaint);
            }
        }
    }

    /**
     * 绘制游标的文字
     *
     * @param canvas 画布
     * @param dot    Dot 对象
     */
    protected void drawText(Canvas canvas, ComboSeekBar.Dot dot, float startPosition, float lineHeight) {
        if (!showText) {
            return;
        }

        Rect bounds = new Rect();
        String textString = dot.text;
        float textWidth;
        float textStartX;
        float textStartY;
        // Bounds are always measured with the selected paint, even when the normal paint draws the
        // text.
        selectedTextPaint.getTextBounds(textString, 0, textString.length(), bounds);
        // The last id is right-aligned to the bounds width, id 0 starts at x 0, and others are
        // centred on startPosition. For width 300 and text 40, the last label starts at 260; for
        // startPosition 150 a middle label starts at 130.
        if (dot.id == dots.size() - 1) {
            textStartX = (getBounds().width() - bounds.width());
        } else {
            if (dot.id == 0) {
                textStartX = 0;
            } else {
                textWidth = startPosition - bounds.width() / 2;
                textStartX = textWidth;
            }
        }

        // With lineHeight 30, top 10, bottom 6 and textHeight 20, alternate mode puts even ids'
        // baseline at 14 and odd ids' at 50. The non-alternate baseline is 30 - 20 + 6 = 16.
        if (alternate) {
            if (dot.id % 2 == 0) {
                textStartY = lineHeight - bottomPadding - topPadding;
            } else {
                textStartY = lineHeight + textHeight;
            }
        } else {
            textStartY = lineHeight - 2 * topPadding + bottomPadding;
        }

        if (dot.isSelected) {
            canvas.drawText(textString, textStartX, textStartY, selectedTextPaint);
        } else {
            canvas.drawText(textString, textStartX, textStartY, normalTextPaint);
        }
    }

    /**
     * Requests no redraw; the flag is read the next time drawText runs.
     */
    public void setIsShowText(boolean showText) {
        this.showText = showText;
    }

    /**
     * Alpha and colour-filter requests are ignored, so the paints keep their constructor colours.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
