/*
 * ViewPager whose swiping is controlled by swipeEnabled.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPage extends ViewPager {
    /**
     * Starts false; while false, both touch methods return false, so the pager neither steals
     * touches from its children nor turns drags into page changes.
     */
    private boolean swipeEnabled;//true表示可以滑动

    public MyViewPage(Context context) {
        super(context);
    }

    public MyViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled)
            return false;
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled)
            return false;
        return super.onInterceptTouchEvent(ev);
    }
}
