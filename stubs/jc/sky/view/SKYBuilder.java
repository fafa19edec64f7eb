/*
 * Stand-in for jc.sky.view.SKYBuilder of the SKY MVP framework, which no Maven registry serves:
 * what a SKYActivity's build() declares about its screen - layout, list and pull-to-refresh.
 */
package jc.sky.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import jc.sky.view.adapter.recycleview.SKYRVAdapter;
import jc.sky.view.common.SKYFooterListener;
import jc.sky.view.common.SKYRefreshListener;

public class SKYBuilder {

    int layoutId;
    int recyclerviewId;
    SKYRVAdapter recyclerviewAdapter;
    int direction = LinearLayoutManager.VERTICAL;
    boolean reverse;
    RecyclerView.ItemDecoration itemDecoration;
    RecyclerView.ItemAnimator itemAnimator;
    SKYFooterListener footerListener;
    int[] colorResIds;
    int swipeRefreshId;
    SKYRefreshListener refreshListener;

    public SKYBuilder layoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public SKYBuilder recyclerviewId(int recyclerviewId) {
        this.recyclerviewId = recyclerviewId;
        return this;
    }

    public SKYBuilder recyclerviewAdapter(SKYRVAdapter adapter) {
        this.recyclerviewAdapter = adapter;
        return this;
    }

    /**
     * direction is LinearLayoutManager.HORIZONTAL (0) or VERTICAL (1); decoration and animator
     * may be null.
     */
    public SKYBuilder recyclerviewLinearLayoutManager(int direction, RecyclerView.ItemDecoration decoration,
                                                      RecyclerView.ItemAnimator animator, boolean... reverse) {
        this.direction = direction;
        this.itemDecoration = decoration;
        this.itemAnimator = animator;
        this.reverse = reverse.length > 0 && reverse[0];
        return this;
    }

    public SKYBuilder recyclerviewLoadingMore(SKYFooterListener listener) {
        this.footerListener = listener;
        return this;
    }

    /**
     * Colours of the pull-to-refresh spinner.
     */
    public SKYBuilder recyclerviewColorResIds(int... colorResIds) {
        this.colorResIds = colorResIds;
        return this;
    }

    public SKYBuilder recyclerviewSwipRefreshId(int swipeRefreshId, SKYRefreshListener listener) {
        this.swipeRefreshId = swipeRefreshId;
        this.refreshListener = listener;
        return this;
    }
}
