package com.minonix.pudding.view.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Full-screen photo view: the image is fitted and centred, pinching zooms it (up to 3x), a
 * double tap toggles 2x zoom at the tapped point, and a zoomed image can be dragged. Single taps
 * and long presses are reported to the listeners. While zoomed it claims horizontal drags until
 * its edge is reached, so a GalleryViewPager only turns the page from there.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix matrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private float currentScale = 1f;
    private boolean zoomEnabled = true;
    private boolean doubleClickZoomEnabled = true;
    private OnTapClickListener onTapClickListener;
    private OnTapLongClickListener onTapLongClickListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomEnabled) {
                    return false;
                }
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onTapClickListener != null) {
                    onTapClickListener.onTapClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onTapLongClickListener != null) {
                    onTapLongClickListener.onTapLongClick(TouchImageView.this);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleClickZoomEnabled) {
                    return false;
                }
                if (currentScale > 1f) {
                    resetScale();
                } else {
                    scaleBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (currentScale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
                return false;
            }
        });
    }

    public void setZoomEnablee(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setDoubleClickZoomEnable(boolean enabled) {
        doubleClickZoomEnabled = enabled;
    }

    public void setOnTapClickListener(OnTapClickListener listener) {
        onTapClickListener = listener;
    }

    public void setOnTapLongClickListener(OnTapLongClickListener listener) {
        onTapLongClickListener = listener;
    }

    /**
     * Back to the fitted, unzoomed image.
     */
    public void resetScale() {
        Drawable drawable = getDrawable();
        matrix.reset();
        currentScale = 1f;
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                    (float) getHeight() / drawable.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f,
                    (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        }
        setImageMatrix(matrix);
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float newScale = Math.max(1f, Math.min(currentScale * factor, MAX_SCALE));
        float applied = newScale / currentScale;
        currentScale = newScale;
        matrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
    }

    /**
     * Keeps the image covering the view where it is larger than it, and centred where smaller.
     */
    private void applyMatrix() {
        if (mapImageBounds()) {
            float dx = 0;
            float dy = 0;
            if (imageBounds.width() <= getWidth()) {
                dx = (getWidth() - imageBounds.width()) / 2f - imageBounds.left;
            } else if (imageBounds.left > 0) {
                dx = -imageBounds.left;
            } else if (imageBounds.right < getWidth()) {
                dx = getWidth() - imageBounds.right;
            }
            if (imageBounds.height() <= getHeight()) {
                dy = (getHeight() - imageBounds.height()) / 2f - imageBounds.top;
            } else if (imageBounds.top > 0) {
                dy = -imageBounds.top;
            } else if (imageBounds.bottom < getHeight()) {
                dy = getHeight() - imageBounds.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    private boolean mapImageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        imageBounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(imageBounds);
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (currentScale <= 1f || !mapImageBounds()) {
            return false;
        }
        return direction > 0 ? imageBounds.right > getWidth() + 1 : imageBounds.left < -1;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetScale();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if (currentScale > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1);
        }
        return true;
    }

    public interface OnTapClickListener {
        void onTapClick();
    }

    public interface OnTapLongClickListener {
        void onTapLongClick(View view);
    }
}
