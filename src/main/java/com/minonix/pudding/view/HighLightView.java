/*
 * Draws a translucent overlay over its whole measured area, with holes cut where target views sit,
 * and hosts inflated explanation views above it. The constructor inflates one child for each
 * ViewPosInfo that has a layout and positions it from that entry's margins. Each changed layout
 * rebuilds an off-screen mask bitmap: it asks highLight to update entry info, cuts each entry's
 * rectF out of the mask, then re-applies margins to the children in entry order. onDraw only
 * copies that bitmap, so the mask is computed once per layout change, not once per frame.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class HighLightView extends FrameLayout {
    /**
     * DST_OUT keeps the destination scaled by one minus the source alpha, so opaque paint clears
     * the overlay; on the 0xcc overlay (alpha 204), a source alpha of 128 leaves about 102.
     */
    private static final PorterDuffXfermode dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    /**
     * Static, so setDefaultRadius changes the corner radius for every instance; it is in pixels
     * and is 42 until changed.
     */
    private static int defaultRadius = 21 * 2;
    private boolean cancelable = false;
    /**
     * The bitmap which is used to draw the overlay and the clipped holes.
     */
    private Bitmap cacheBitmap;
    private Paint fillPaint;
    private Paint antiAliasPaint;
    private LayoutInflater inflater;
    /**
     * Black at alpha 0xcc, about 80 percent opaque; the constructor argument replaces it.
     */
    private int overlayColor = 0xcc000000;
    private HighLight highLight;
    private HighLight.ShapeCustom customShape;
    /**
     * 所有需要高亮的 view 的信息
     */
    private List<HighLight.ViewPosInfo> viewPosInfos;

    public HighLightView(Context context, HighLight highLight, int overlayColor, boolean cancelable, List<HighLight.ViewPosInfo> viewPosInfos, HighLight.ShapeCustom customShape) {
        super(context);
        this.highLight = highLight;
        this.inflater = LayoutInflater.from(context);
        this.viewPosInfos = viewPosInfos;
        this.overlayColor = overlayColor;
        this.cancelable = cancelable;
        this.customShape = customShape;
        // FrameLayout skips onDraw by default; without this call the mask bitmap would never be
        // painted.
        setWillNotDraw(false);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        antiAliasPaint = new Paint();
        antiAliasPaint.setDither(true);
        antiAliasPaint.setAntiAlias(true);

        // Children are added here, in entry order and before any layout; updateChildLayoutParams
        // relies on that order to pair children with entries by index.
        addInfoViews();
    }

    private void addInfoViews() {
        for (HighLight.ViewPosInfo viewPosInfo : viewPosInfos) {
            // An entry with layoutId -1 still gets a hole in the mask but no child view.
            if (viewPosInfo.layoutId == -1) {
                continue;
            }
            // Inflating against this parent without attaching gives the view
            // FrameLayout.LayoutParams, which the casts rely on.
            View infoView = inflater.inflate(viewPosInfo.layoutId, this,
                    false);
            // Null means the margins already matched, and then the view's own params are used.
            FrameLayout.LayoutParams layoutParams = applyMargins(infoView, viewPosInfo);
            if (layoutParams == null) {
                layoutParams = (FrameLayout.LayoutParams) infoView.getLayoutParams();
            }
            layoutParams.leftMargin = (int) viewPosInfo.marginInfo.leftMargin;
            layoutParams.topMargin = (int) viewPosInfo.marginInfo.topMargin;
            layoutParams.rightMargin = (int) viewPosInfo.marginInfo.rightMargin;
            layoutParams.bottomMargin = (int) viewPosInfo.marginInfo.bottomMargin;

            // Gravity depends on which margins are non-zero, and bottom is ignored. Left, right
            // and top all zero gives bottom center. Only top non-zero gives horizontal center.
            // Left non-zero with top zero gives bottom. Top non-zero with left or right non-zero
            // keeps the existing gravity. Left and top zero with right non-zero, e.g. right 20,
            // gives bottom right.
            if (layoutParams.leftMargin != 0 || layoutParams.rightMargin != 0 || layoutParams.topMargin != 0) {
                if (layoutParams.leftMargin == 0 && layoutParams.rightMargin == 0) {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                } else if (layoutParams.leftMargin != 0 || layoutParams.topMargin != 0) {
                    if (layoutParams.topMargin == 0) {
                        layoutParams.gravity = Gravity.BOTTOM;
                    }
                } else {
                    layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                }
            } else {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            }
            // Padding comes from the entry and replaces any padding set in the inflated layout.
            infoView.setPadding(viewPosInfo.paddingInfo.paddingLeft, viewPosInfo.paddingInfo.paddingTop, viewPosInfo.paddingInfo.paddingRight, viewPosInfo.paddingInfo.paddingBottom);
            addView(infoView, layoutParams);
        }
    }

    /**
     * Build a mask bitmap that draws the overlay and the clipped holes.
     */
    private void buildMaskBitmap() {
        // The bitmap takes the size set in onMeasure; a zero width or height makes createBitmap
        // throw, and each rebuild allocates a new bitmap.
        cacheBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // The draw filter set on this canvas adds anti-aliasing and bitmap filtering to every
        // paint used on it, including the stretched bitmaps.
        Canvas maskCanvas = new Canvas(cacheBitmap);
        //设置画布的过滤器
        maskCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //绘制默认颜色
        maskCanvas.drawColor(overlayColor);

        //更新高亮信息
        highLight.updateInfo();
        // Runs after highLight.updateInfo() so rectF values are read once that call has run;
        // overlapping holes just clear the same pixels again.
        for (HighLight.ViewPosInfo viewPosInfo : this.viewPosInfos) {
            Bitmap bitmap = viewPosInfo.drawable;
            if (bitmap == null) {
                viewPosInfo.rectF.set(viewPosInfo.rectF.left, viewPosInfo.rectF.top, viewPosInfo.rectF.right, viewPosInfo.rectF.bottom);
                fillPaint.setXfermode(dstOutXfermode);
                //挖出一个透明的圆角矩形
                maskCanvas.drawRoundRect(viewPosInfo.rectF, defaultRadius, defaultRadius, this.fillPaint);
            } else {
                // With DST_OUT the bitmap works as a stencil stretched to rectF: its transparent
                // pixels leave the overlay and its opaque pixels clear it.
                viewPosInfo.rectF.set(viewPosInfo.rectF.left, viewPosInfo.rectF.top, viewPosInfo.rectF.right, viewPosInfo.rectF.bottom);
                fillPaint.setXfermode(dstOutXfermode);
                //在高亮区域绘制自定义的 bitmap
                maskCanvas.drawBitmap(bitmap, null, viewPosInfo.rectF, this.fillPaint);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec size in every mode and passes it to children as exact, so children size
        // against the whole overlay.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilding only when the frame changed means relayouts caused by child param updates at
        // the same size do not recreate the mask.
        if (changed) {
            buildMaskBitmap();
            // Runs after buildMaskBitmap, so margins are re-read after highLight.updateInfo().
            updateChildLayoutParams();
        }
    }

    /**
     * Update the children's layout params.
     */
    private void updateChildLayoutParams() {
        int childCount = getChildCount();
        // i counts only children used so far, because entries with layoutId -1 have no child.
        int i = 0;
        for (HighLight.ViewPosInfo viewPosInfo : viewPosInfos) {
            // Children were added in entry order, one for each entry that has a layout.
            if (viewPosInfo.layoutId == -1) {
                continue;
            }
            // Stops once the children run out, so any extra entries are ignored.
            if (i >= childCount) {
                break;
            }
            View view = getChildAt(i++);
            FrameLayout.LayoutParams layoutParams = applyMargins(view, viewPosInfo);
            // Null means the margins already match, so the view is left alone and no layout
            // request is made.
            if (layoutParams != null) {
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Returns the view's own params object, updated in place, when any entry margin differs after
     * truncation to int; otherwise returns null. For example, a params margin of 10 and an entry
     * margin of 10.7 match, since the cast gives 10.
     */
    private FrameLayout.LayoutParams applyMargins(View view, HighLight.ViewPosInfo viewPosInfo) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

        if (layoutParams.leftMargin != (int) viewPosInfo.marginInfo.leftMargin ||
                layoutParams.topMargin != (int) viewPosInfo.marginInfo.topMargin ||
                layoutParams.rightMargin != (int) viewPosInfo.marginInfo.rightMargin ||
                layoutParams.bottomMargin != (int) viewPosInfo.marginInfo.bottomMargin) {

            layoutParams.leftMargin = (int) viewPosInfo.marginInfo.leftMargin;
            layoutParams.topMargin = (int) viewPosInfo.marginInfo.topMargin;
            layoutParams.rightMargin = (int) viewPosInfo.marginInfo.rightMargin;
            layoutParams.bottomMargin = (int) viewPosInfo.marginInfo.bottomMargin;

            // This is the only gravity set here; addInfoViews may override it afterwards, but
            // updateChildLayoutParams does not.
            if (layoutParams.leftMargin == 0 && layoutParams.topMargin == 0) {
                layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            }

            return layoutParams;
        }

        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // dispatchDraw draws children after onDraw, so the info views appear on top of the mask.
        canvas.drawBitmap(cacheBitmap, 0, 0, null);

        super.onDraw(canvas);
    }

    public void setDefaultRadius(int radius) {
        defaultRadius = radius;
    }
}
