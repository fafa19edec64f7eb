package com.minonix.pudding.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a first-run guide overlay: each addHighLight call marks a view to cut out of a dimmed
 * mask, with an optional tip layout placed by its OnPosCallback. show() adds a HighLightView over
 * the anchor (or over the activity content), a click on it goes to the OnClickCallback, and
 * remove() takes it away.
 */
public class HighLight {
    private static final int OVERLAY_COLOR = 0xcc000000;
    private final Activity activity;
    private final List<ViewPosInfo> viewPosInfos = new ArrayList<ViewPosInfo>();
    private View anchor;
    private ShapeCustom shape = ShapeCustom.RECT;
    private int radius = -1;
    private OnClickCallback onClickCallback;
    private HighLightView highLightView;

    public HighLight(Activity activity) {
        this.activity = activity;
    }

    /**
     * The layout the overlay covers; it must be able to hold a full-size child (FrameLayout or
     * RelativeLayout), otherwise the activity content is covered instead.
     */
    public HighLight anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public HighLight maskShape(ShapeCustom shape) {
        this.shape = shape;
        return this;
    }

    /**
     * Corner radius in px of the cut-out holes.
     */
    public HighLight setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * @param layoutId tip layout shown for this view, or -1 for none
     * @param drawable drawn in the hole instead of cutting it clear, or null
     */
    public HighLight addHighLight(View view, int layoutId, Bitmap drawable, OnPosCallback onPosCallback) {
        ViewPosInfo info = new ViewPosInfo();
        info.view = view;
        info.layoutId = layoutId;
        info.drawable = drawable;
        info.onPosCallback = onPosCallback;
        viewPosInfos.add(info);
        return this;
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    private ViewGroup getContainer() {
        if (anchor instanceof FrameLayout || anchor instanceof RelativeLayout) {
            return (ViewGroup) anchor;
        }
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Recomputes each view's rect relative to the overlay container and lets its callback set
     * the tip margins (and adjust the rect). The callback gets the space from the container's
     * left, right and bottom edges to the view.
     */
    public void updateInfo() {
        ViewGroup container = getContainer();
        int[] containerPos = new int[2];
        container.getLocationInWindow(containerPos);
        int[] viewPos = new int[2];
        for (ViewPosInfo info : viewPosInfos) {
            info.view.getLocationInWindow(viewPos);
            float left = viewPos[0] - containerPos[0];
            float top = viewPos[1] - containerPos[1];
            info.rectF.set(left, top, left + info.view.getWidth(), top + info.view.getHeight());
            info.marginInfo = new MarginInfo();
            info.paddingInfo = new PaddingInfo();
            if (info.onPosCallback != null) {
                info.onPosCallback.getPos(info.rectF.left, container.getWidth() - info.rectF.right,
                        container.getHeight() - info.rectF.bottom, info.rectF, info.marginInfo,
                        info.paddingInfo, new MaskerPaddingInfo());
            }
        }
    }

    public void show() {
        if (highLightView != null) {
            return;
        }
        ViewGroup container = getContainer();
        updateInfo();
        highLightView = new HighLightView(activity, this, OVERLAY_COLOR, false, viewPosInfos, shape);
        if (radius >= 0) {
            highLightView.setDefaultRadius(radius);
        }
        highLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallback != null) {
                    onClickCallback.onClick();
                }
            }
        });
        container.addView(highLightView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (highLightView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) highLightView.getParent();
        if (parent != null) {
            parent.removeView(highLightView);
        }
        highLightView = null;
    }

    public enum ShapeCustom {
        RECT
    }

    public interface OnPosCallback {
        void getPos(float leftMargin, float rightMargin, float bottomMargin, RectF rectF,
                    MarginInfo marginInfo, PaddingInfo paddingInfo, MaskerPaddingInfo maskerPaddingInfo);
    }

    public interface OnClickCallback {
        void onClick();
    }

    /**
     * Margins of a tip view inside the overlay, in px.
     */
    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /**
     * Padding of a tip view, in px.
     */
    public static class PaddingInfo {
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
    }

    /**
     * Passed to OnPosCallback for the mask around the hole; no callback sets it.
     */
    public static class MaskerPaddingInfo {
    }

    public static class ViewPosInfo {
        public int layoutId = -1;
        public RectF rectF = new RectF();
        public MarginInfo marginInfo = new MarginInfo();
        public PaddingInfo paddingInfo = new PaddingInfo();
        public Bitmap drawable;
        View view;
        OnPosCallback onPosCallback;
    }
}
