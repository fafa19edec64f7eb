/*
 * Wraps a RecyclerView inside a SwipeRefreshLayout, with a load-more footer and an empty-state
 * container, all inflated from one layout and added to this LinearLayout. The swipe layout reports
 * pulls to a SwipeRefreshLayoutOnRefresh given this view, and RecyclerViewOnScroll detects the end
 * of the list, sets the loading flag and calls loadMore, which calls onLoadMore on the
 * PullLoadMoreListener. The caller must then call setPullLoadMoreCompleted to clear the flags,
 * stop the spinner and slide the footer away. While either flag is set, touches on the list are
 * consumed so it cannot scroll, and an adapter observer re-evaluates the empty view as the item
 * count changes.
 */
package com.minonix.pudding.gallery.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.gallery.ui.PuddingCloudFragment;

public class PullLoadMoreRecyclerView extends LinearLayout {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View footerView;
    private LinearLayout footerLayout;
    private FrameLayout emptyView;
    private TextView footerText;
    private Context context;
    private PullLoadMoreListener listener;

    private EmptyStateObserver dataObserver;
    private RecyclerView.Adapter observedAdapter;
    /**
     * Gates both loadMore and the scroll-triggered load; the caller sets it false when nothing is
     * left to load.
     */
    private boolean hasMore = true;
    /**
     * Set only through setIsRefresh and cleared in setPullLoadMoreCompleted; refresh() does not
     * set it.
     */
    private boolean refreshing = false;
    /**
     * Set true by RecyclerViewOnScroll before it calls loadMore, which stops further triggers
     * until setPullLoadMoreCompleted clears it.
     */
    private boolean loadingMore = false;
    /**
     * The caller's setting; RecyclerViewOnScroll toggles the swipe layout's enabled state, but
     * re-enables it only while this is true.
     */
    private boolean pullRefreshEnabled = true;
    private boolean pushRefreshEnabled = true;

    public PullLoadMoreRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated with a null parent, so the layout root's own layout attributes are not applied;
        // addView below attaches it with default params.
        View pullLoadMoreView = LayoutInflater.from(context).inflate(R.layout.pull_loadmore_layout, null);

        swipeRefreshLayout = (SwipeRefreshLayout) pullLoadMoreView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_green_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutOnRefresh(this));

        recyclerView = (RecyclerView) pullLoadMoreView.findViewById(R.id.recycler_view);
        recyclerView.setVerticalScrollBarEnabled(true);
        // Tells the RecyclerView that adapter changes do not change its own size, so it skips
        // re-measuring itself on them.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerViewOnScroll(this));
        recyclerView.setOnTouchListener(new onTouchRecyclerView());
        footerView = pullLoadMoreView.findViewById(R.id.footerView);
        emptyView = (FrameLayout) pullLoadMoreView.findViewById(R.id.emptyView);
        footerLayout = (LinearLayout) pullLoadMoreView.findViewById(R.id.loadMoreLayout);
        footerText = (TextView) pullLoadMoreView.findViewById(R.id.loadMoreText);

        // The footer becomes visible only when a loadMore animation starts, and the empty view
        // only through showEmptyView.
        footerView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        addView(pullLoadMoreView);
    }

    public void setLinearLayout() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public void setGridLayout(int spanCount) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    public void setStaggeredGridLayout(int spanCount) {
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * A null adapter is ignored and the current one is kept. One observer instance is registered
     * on the current adapter only.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter == null) {
            return;
        }
        // Unregistering first means the single observer never receives callbacks from a replaced
        // adapter.
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
            observedAdapter = null;
        }
        recyclerView.setAdapter(adapter);
        if (dataObserver == null) {
            dataObserver = new EmptyStateObserver();
        }
        adapter.registerAdapterDataObserver(dataObserver);
        observedAdapter = adapter;
    }

    public void showEmptyView() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Does nothing until setEmptyView has added a child; with zero items the footer is hidden
        // as well.
        if (adapter == null || emptyView.getChildCount() == 0) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            footerView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        setSwipeRefreshEnable(enable);
    }

    public boolean getPullRefreshEnable() {
        return pullRefreshEnabled;
    }

    public void setSwipeRefreshEnable(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    public boolean getSwipeRefreshEnable() {
        return swipeRefreshLayout.isEnabled();
    }

    public void setColorSchemeResources(int... colorResIds) {
        swipeRefreshLayout.setColorSchemeResources(colorResIds);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return this.swipeRefreshLayout;
    }

    public void setRefreshing(final boolean refreshing) {
        // Posted so it runs on the view's message queue; it applies only if pullRefreshEnabled is
        // still true when the runnable runs, so setRefreshing(false) while disabled leaves the
        // spinner as it was.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (pullRefreshEnabled) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Re-registers after a detach, but only once setAdapter has created the observer; changes
        // made while detached were not observed, so the empty state is checked again.
        if (adapter != null && observedAdapter == null && dataObserver != null) {
            adapter.registerAdapterDataObserver(dataObserver);
            observedAdapter = adapter;
            showEmptyView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops observer callbacks while the view is off the window; onAttachedToWindow restores
        // them.
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
            observedAdapter = null;
        }
    }

    /**
     * Only count-changing events and full changes are handled; range changes and moves keep the
     * item count, so they fall through to the empty base methods.
     */
    class EmptyStateObserver extends RecyclerView.AdapterDataObserver {

        private EmptyStateObserver() {
        }

        @Override
        public void onChanged() {
            showEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            showEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            showEmptyView();
        }
    }

    public void setLayoutManager(GridLayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    public void addItemDecoration(PuddingCloudFragment.SpacesItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnabled;
    }

    public void setPushRefreshEnable(boolean enable) {
        this.pushRefreshEnabled = enable;
    }

    public LinearLayout getFooterViewLayout() {
        return footerLayout;
    }

    public void setFooterViewText(CharSequence text) {
        footerText.setText(text);
    }

    public void setFooterViewText(int resId) {
        footerText.setText(resId);
    }

    public void setEmptyView(View emptyView) {
        // Holds a single child: any earlier empty view is removed first.
        this.emptyView.removeAllViews();
        this.emptyView.addView(emptyView);
    }

    /**
     * Only notifies the listener; it neither sets the refreshing flag nor starts the spinner.
     */
    public void refresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void loadMore() {
        // Does not set loadingMore itself, so a direct call leaves that flag unchanged. The footer
        // slides to translationY 0 and is made visible when the animation starts, and onLoadMore
        // runs at once without waiting for it.
        if (listener != null && hasMore) {
            footerView.animate().translationY(0).setDuration(300).setInterpolator(
                    new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    footerView.setVisibility(VISIBLE);
                }
            }).start();
            invalidate();
            listener.onLoadMore();
        }
    }

    public void setPullLoadMoreCompleted() {
        // Both flags are cleared, which ends touch blocking; the footer stays VISIBLE but slides
        // down by its own height, out of view.
        refreshing = false;
        setRefreshing(false);
        loadingMore = false;
        footerView.animate().translationY(footerView.getHeight()).setDuration(300).setInterpolator(
                new AccelerateDecelerateInterpolator()).start();
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    public interface PullLoadMoreListener {

        void onRefresh();

        void onLoadMore();
    }

    public boolean isLoadMore() {
        return loadingMore;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.loadingMore = isLoadMore;
    }

    public boolean isRefresh() {
        return refreshing;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.refreshing = isRefresh;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public class onTouchRecyclerView implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 刷新或者加载更多的时候拦截触摸事件，禁止滑动
            return refreshing || loadingMore ;
        }
    };
}
