/*
 * A ScrollView that logs each new vertical offset and forwards every scroll change to at most one
 * listener. The listener is set or replaced through setOnScrollChangedListener.
 */
package com.minonix.pudding.playlist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.minonix.pudding.util.MLog;

public class PlayListScrollView extends ScrollView {

    private OnScrollChangedListener scrollListener;

    public PlayListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        MLog.logi("PlayListScrollView", "PlayListScrollView t:"+t);
        if (null != scrollListener) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }
}
