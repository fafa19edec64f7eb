package com.minonix.pudding.view.cropimage;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * The crop frame over a CropImageView. Its rect is kept in bitmap pixels; dragging inside moves
 * it, dragging an edge or corner resizes it (a fixed-aspect frame stays square and grows around
 * its centre). It never leaves the bitmap nor shrinks below minSize.
 */
public class CropHighlight {
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_TOP = 4;
    private static final int EDGE_BOTTOM = 8;
    private static final int MOVE = 16;

    private final CropImageView view;
    private final RectF imageRect;
    private final RectF cropRect;
    private final boolean fixedAspect;
    private final boolean circle;
    private final float minSize;
    private final float touchMargin;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int motionEdges;
    private float lastX;
    private float lastY;

    CropHighlight(CropImageView view, RectF imageRect, RectF cropRect, boolean fixedAspect, boolean circle, int minSize) {
        this.view = view;
        this.imageRect = imageRect;
        this.cropRect = cropRect;
        this.fixedAspect = fixedAspect;
        this.circle = circle;
        this.minSize = Math.min(minSize, Math.min(imageRect.width(), imageRect.height()));
        touchMargin = 20 * view.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * view.getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
    }

    /**
     * The frame in bitmap pixels.
     */
    public Rect getCropRect() {
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    boolean isCircle() {
        return circle;
    }

    private RectF getDrawRect() {
        RectF drawRect = new RectF();
        view.getImageMatrix().mapRect(drawRect, cropRect);
        return drawRect;
    }

    void draw(Canvas canvas) {
        RectF drawRect = getDrawRect();
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, view.getWidth(), view.getHeight(), Path.Direction.CW);
        if (circle) {
            path.addCircle(drawRect.centerX(), drawRect.centerY(), drawRect.width() / 2f, Path.Direction.CW);
        } else {
            path.addRect(drawRect, Path.Direction.CW);
        }
        canvas.drawPath(path, dimPaint);
        if (circle) {
            canvas.drawCircle(drawRect.centerX(), drawRect.centerY(), drawRect.width() / 2f, framePaint);
        } else {
            canvas.drawRect(drawRect, framePaint);
        }
    }

    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionEdges = hit(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return motionEdges != 0;
            case MotionEvent.ACTION_MOVE:
                if (motionEdges != 0) {
                    float scale = getScale();
                    float dx = (event.getX() - lastX) / scale;
                    float dy = (event.getY() - lastY) / scale;
                    if (motionEdges == MOVE) {
                        moveBy(dx, dy);
                    } else {
                        growBy(dx, dy);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    view.invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = motionEdges != 0;
                motionEdges = 0;
                return handled;
            default:
                return false;
        }
    }

    private float getScale() {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
    }

    private int hit(float x, float y) {
        RectF r = getDrawRect();
        boolean vertical = y >= r.top - touchMargin && y < r.bottom + touchMargin;
        boolean horizontal = x >= r.left - touchMargin && x < r.right + touchMargin;
        int edges = 0;
        if (vertical && Math.abs(x - r.left) < touchMargin) {
            edges |= EDGE_LEFT;
        }
        if (vertical && Math.abs(x - r.right) < touchMargin) {
            edges |= EDGE_RIGHT;
        }
        if (horizontal && Math.abs(y - r.top) < touchMargin) {
            edges |= EDGE_TOP;
        }
        if (horizontal && Math.abs(y - r.bottom) < touchMargin) {
            edges |= EDGE_BOTTOM;
        }
        if (edges == 0 && r.contains(x, y)) {
            edges = MOVE;
        }
        return edges;
    }

    private void moveBy(float dx, float dy) {
        dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    private void growBy(float dx, float dy) {
        if (fixedAspect) {
            float h = (motionEdges & EDGE_LEFT) != 0 ? -dx : (motionEdges & EDGE_RIGHT) != 0 ? dx : 0;
            float v = (motionEdges & EDGE_TOP) != 0 ? -dy : (motionEdges & EDGE_BOTTOM) != 0 ? dy : 0;
            float delta = Math.abs(h) > Math.abs(v) ? h : v;
            float maxSide = Math.min(imageRect.width(), imageRect.height());
            float side = Math.max(minSize, Math.min(cropRect.width() + delta, maxSide));
            float cx = cropRect.centerX();
            float cy = cropRect.centerY();
            cropRect.set(cx - side / 2f, cy - side / 2f, cx + side / 2f, cy + side / 2f);
            // Pushes the square back inside the bitmap when growing met an edge.
            cropRect.offset(Math.max(0, imageRect.left - cropRect.left) - Math.max(0, cropRect.right - imageRect.right),
                    Math.max(0, imageRect.top - cropRect.top) - Math.max(0, cropRect.bottom - imageRect.bottom));
            return;
        }
        if ((motionEdges & EDGE_LEFT) != 0) {
            cropRect.left = Math.max(imageRect.left, Math.min(cropRect.left + dx, cropRect.right - minSize));
        }
        if ((motionEdges & EDGE_RIGHT) != 0) {
            cropRect.right = Math.min(imageRect.right, Math.max(cropRect.right + dx, cropRect.left + minSize));
        }
        if ((motionEdges & EDGE_TOP) != 0) {
            cropRect.top = Math.max(imageRect.top, Math.min(cropRect.top + dy, cropRect.bottom - minSize));
        }
        if ((motionEdges & EDGE_BOTTOM) != 0) {
            cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.bottom + dy, cropRect.top + minSize));
        }
    }
}
