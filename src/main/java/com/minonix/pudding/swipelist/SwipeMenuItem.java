package com.minonix.pudding.swipelist;

import android.content.Context;

/**
 * One button of a SwipeMenu: background, icon and title are resource ids, width and margins px.
 */
public class SwipeMenuItem {
    private final Context context;
    private int background;
    private int width;
    private int icon;
    private String title;
    private int titleColor;
    private int titleSize;
    private int titleLeftMargin;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public int getBackground() {
        return background;
    }

    public void setWidth(int px) {
        width = px;
    }

    public int getWidth() {
        return width;
    }

    public void setIcon(int resId) {
        icon = resId;
    }

    public int getIcon() {
        return icon;
    }

    public void setTitle(int resId) {
        title = context.getString(resId);
    }

    public String getTitle() {
        return title;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * Takes a dimen resource id; the title is drawn at that size in px.
     */
    public void setTitleSize(int dimenRes) {
        titleSize = context.getResources().getDimensionPixelSize(dimenRes);
    }

    public int getTitleSize() {
        return titleSize;
    }

    /**
     * Gap in px between the icon and the title.
     */
    public void setTitleLeftMargin(int px) {
        titleLeftMargin = px;
    }

    public int getTitleLeftMargin() {
        return titleLeftMargin;
    }
}
