/*
 * Watches scrolling on the list inside a PullLoadMoreRecyclerView and drives two of its states. On
 * each scroll it works out the first and last completely visible positions for grid, linear or
 * staggered layout managers. Swipe refresh is enabled only while the first position is 0 or none
 * is fully visible, and only if the pull view allows pull refresh. A load-more starts once, when
 * the last item is fully visible during forward scrolling and no refresh or load is already
 * running.
 */
package com.minonix.pudding.gallery.views;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {

    private PullLoadMoreRecyclerView pullView;

    public RecyclerViewOnScroll(PullLoadMoreRecyclerView pullView) {
        this.pullView = pullView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With any other layout manager both positions stay 0, so swipe refresh stays allowed and
        // a load-more can only start when the list has a single item.
        int lastCompletelyVisibleItemPosition = 0;
        int firstCompletelyVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();
        if (layoutManager instanceof GridLayoutManager) {
            lastCompletelyVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            firstCompletelyVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            firstCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[manager.getSpanCount()];
            manager.findLastCompletelyVisibleItemPositions(lastPositions);
            lastCompletelyVisibleItemPosition = findMaxPosition(lastPositions);
            // Takes the first visible, not completely visible, position from span 0, reusing the
            // array of last positions as the output buffer.
            int[] firstPositions = manager.findFirstVisibleItemPositions(lastPositions);
            firstCompletelyVisibleItemPosition = firstPositions[0];
        }
        if (firstCompletelyVisibleItemPosition == 0 || firstCompletelyVisibleItemPosition == RecyclerView.NO_POSITION) {
            if (pullView.getPullRefreshEnable()) {
                pullView.setSwipeRefreshEnable(true);
            }
        } else {
            pullView.setSwipeRefreshEnable(false);
        }
        // Worked example: with 20 items, the last fully visible position must be 19 and dx or dy
        // positive; scrolling back up while at the end does not trigger. Setting the flag before
        // loadMore blocks repeat triggers from later scroll callbacks.
        if (pullView.getPushRefreshEnable() && !pullView.isRefresh() && pullView.isHasMore() &&
                lastCompletelyVisibleItemPosition == (totalItemCount - 1) && !pullView.isLoadMore() && (dx > 0 || dy > 0)) {
            pullView.setIsLoadMore(true);
            pullView.loadMore();
        }
    }

    /**
     * Returns the largest last position across spans; a span with no fully visible item reports
     * NO_POSITION, which is -1 and never wins. The array must have at least one element.
     */
    private int findMaxPosition(int[] lastPositions) {
        int maxPosition = lastPositions[0];
        for (int lastPosition : lastPositions) {
            if (lastPosition > maxPosition) {
                maxPosition = lastPosition;
            }
        }
        return maxPosition;
    }
}
