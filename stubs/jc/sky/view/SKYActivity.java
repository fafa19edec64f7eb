/*
 * Stand-in for jc.sky.view.SKYActivity of the SKY MVP framework, which no Maven registry serves:
 * an activity with a biz of interface B. On create it takes the layout, list and pull-to-refresh
 * from build(), binds its views (its generated _ViewBinding class), makes its biz (SKYBizStore)
 * and calls initData with the intent extras. On destroy it detaches the biz and unbinds.
 */
package jc.sky.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import jc.sky.core.SKYBizStore;
import jc.sky.core.SKYIBiz;
import jc.sky.view.adapter.recycleview.SKYRVAdapter;

public abstract class SKYActivity<B extends SKYIBiz> extends FragmentActivity {

    private Class<B> bizInterface;
    private B biz;
    private Unbinder unbinder;
    private SKYRVAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public abstract SKYBuilder build(SKYBuilder builder);

    /**
     * @param savedInstanceState the extras of the intent that started the activity
     */
    public abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SKYBuilder builder = build(new SKYBuilder());
        if (builder.layoutId != 0) {
            setContentView(builder.layoutId);
        }
        unbinder = SKYViewBinder.bind(this, Finder.ACTIVITY, this);
        initList(builder);
        bizInterface = bizInterface();
        if (bizInterface != null) {
            biz = SKYBizStore.attach(bizInterface, this);
        }
        initData(getIntent().getExtras());
    }

    public B biz() {
        return biz;
    }

    public SKYRVAdapter recyclerAdapter() {
        return adapter;
    }

    /**
     * Shows or hides the pull-to-refresh spinner.
     */
    public void listRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public void onKeyBack() {
        finish();
    }

    /**
     * Detaches the biz and unbinds the views; called once, on destroy.
     */
    public void detach() {
        if (biz != null) {
            SKYBizStore.detach(bizInterface, biz);
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        detach();
        super.onDestroy();
    }

    private void initList(final SKYBuilder builder) {
        adapter = builder.recyclerviewAdapter;
        if (builder.recyclerviewId != 0) {
            RecyclerView recyclerView = (RecyclerView) findViewById(builder.recyclerviewId);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, builder.direction, builder.reverse);
            recyclerView.setLayoutManager(layoutManager);
            if (builder.itemDecoration != null) {
                recyclerView.addItemDecoration(builder.itemDecoration);
            }
            if (builder.itemAnimator != null) {
                recyclerView.setItemAnimator(builder.itemAnimator);
            }
            recyclerView.setAdapter(adapter);
            if (builder.footerListener != null) {
                // asks for the next page when a scroll comes to rest with the last item in view
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView view, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null
                                && adapter.getItemCount() > 0
                                && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                            builder.footerListener.onScrolledToBottom();
                        }
                    }
                });
            }
        }
        if (builder.swipeRefreshId != 0) {
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(builder.swipeRefreshId);
            if (builder.colorResIds != null) {
                swipeRefreshLayout.setColorSchemeResources(builder.colorResIds);
            }
            if (builder.refreshListener != null) {
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        builder.refreshListener.onRefresh();
                    }
                });
            }
        }
    }

    /**
     * The type argument B as given by the subclass, e.g. IInteractiveStoryListBiz; null when it
     * is only SKYIBiz.
     */
    @SuppressWarnings("unchecked")
    private Class<B> bizInterface() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == SKYActivity.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class && arg != SKYIBiz.class) {
                    return (Class<B>) arg;
                }
                return null;
            }
        }
        return null;
    }
}
