package com.minonix.pudding.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-down refresh of SwipeRefreshLayout plus pull-up load-more for the ListView inside it.
 * A drag upwards that ends with the last row of the list in view calls OnLoadListener.onLoad,
 * unless loading is already running or setCanLoad(false) was called. Load-more works even when
 * the pull-down gesture is disabled with setEnabled(false).
 */
public class RefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private ListView listView;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private boolean canLoad = true;
    private float downY;
    private float lastY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (listView == null) {
            listView = findListView(this);
        }
    }

    /**
     * Depth-first search, so a list wrapped in another layout is found too.
     */
    private ListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = findListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                lastY = event.getRawY();
                if (downY - lastY >= touchSlop && isListAtBottom()) {
                    loadData();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isListAtBottom() {
        if (listView == null) {
            listView = findListView(this);
        }
        if (listView == null) {
            return false;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        return listView.getLastVisiblePosition() == adapter.getCount() - 1;
    }

    private void loadData() {
        if (onLoadListener == null || loading || !canLoad || isRefreshing()) {
            return;
        }
        setLoading(true);
        onLoadListener.onLoad();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * false stops load-more until it is set back to true, for example once every page is shown.
     */
    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
