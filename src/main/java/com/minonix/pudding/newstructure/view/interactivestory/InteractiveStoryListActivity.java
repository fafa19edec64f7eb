/*
 * Shows a paged list of interactive stories for one category, with pull-to-refresh, load-more on
 * scroll and an error panel that retries. The static intent entry clears a shared-preferences
 * flag, broadcasts a homepage refresh and opens the screen with the category id and title in a
 * bundle. build wires the recycler view, adapter, footer loading and swipe layout, and initData
 * hands the bundle to the biz before queuing the first load. The biz reports back through
 * setItems, addItems, updateLastItem and the loading calls. A receiver registered in initData and
 * released in onDestroy starts master state polling when a push broadcast arrives.
 */
package com.minonix.pudding.newstructure.view.interactivestory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.newstructure.http.resultmodel.InteractiveStoryModel;
import com.minonix.pudding.newstructure.view.interactivestory.adapter.InteractiveStoryAdapter;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.SharedPreferencesUtil;

import java.util.List;

import jc.sky.SKYHelper;
import jc.sky.display.SKYIDisplay;
import jc.sky.view.SKYActivity;
import jc.sky.view.SKYBuilder;
import jc.sky.view.common.SKYFooterListener;
import jc.sky.view.common.SKYRefreshListener;

import unnamed.IInteractiveStoryListView;

public class InteractiveStoryListActivity extends SKYActivity<IInteractiveStoryListBiz>
        implements SKYFooterListener, SKYRefreshListener, IInteractiveStoryListView {

    SwipeRefreshLayout swipeContainer;

    LinearLayout llHttpError;
    TextView title;


    /**
     * The bundle keys "key_id" and "key_title" must match the ones
     * InteractiveStoryListBiz.initBundle reads, or the biz gets category id 0 and a null title.
     */
    public static void intent(int id, String id_title) {

        SharedPreferencesUtil.setBooleanValue("SP_INTERACTIVE_STORY_SHOW", false);
        Intent intent = new Intent("BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA");
        GlobalApplication.mApp.sendBroadcast(intent);
        Bundle mBundle = new Bundle();
        mBundle.putInt("key_id", id);
        mBundle.putString("key_title", id_title);
        SKYHelper.display(SKYIDisplay.class).intent(InteractiveStoryListActivity.class, mBundle);
    }


    @Override
    public SKYBuilder build(SKYBuilder builder) {
        builder.layoutId(R.layout.activity_interactive_story);
        builder.recyclerviewId(R.id.rv_list);
        builder.recyclerviewAdapter(new InteractiveStoryAdapter(this));
        builder.recyclerviewLinearLayoutManager(1, null, null);
        builder.recyclerviewLoadingMore(this);
        //设置进度条颜色
        builder.recyclerviewColorResIds(R.color.refresh_color, R.color.refresh_color);
        builder.recyclerviewSwipRefreshId(R.id.swipe_container, this);
        return builder;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        title.setText(getString(R.string.title_interactive_story_title));
        registerStateReceiver();
        biz().initBundle(savedInstanceState);

        // The first load is posted to the swipe layout, so it runs only after initData has
        // returned and the biz already holds the category id from initBundle.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                biz().loadStory();
            }
        });
    }

    public void onTopItem() {
        EventAgent.onEvent("172");
        SampleStoryActivity.intent();
    }

    public void onBack() {
        onKeyBack();
    }


    @Override
    public void setItems(List<InteractiveStoryModel.ListEntity> items) {
        llHttpError.setVisibility(View.GONE);
        recyclerAdapter().setItems(items);
    }

    @Override
    public void httpError() {
        llHttpError.setVisibility(View.VISIBLE);
    }

    /**
     * The biz appends the footer as the last item, so a new page is inserted just before it. For
     * example, with 10 stories plus the footer (11 items), new rows go in at index 10. The footer
     * is redrawn either way, so it tells whether more pages remain.
     */
    @Override
    public void addItems(List<InteractiveStoryModel.ListEntity> items) {
        if (items.size() < 1) {
            updateLastItem();
        } else {
            recyclerAdapter().addList((recyclerAdapter().getItemCount() - 1),items);
            updateLastItem();
        }
    }

    @Override
    public void updateLastItem() {
        // The footer is always the last adapter position. Redrawing it lets the row show the biz's
        // current footer state (more, none or failed) without touching the story rows.
        recyclerAdapter().notifyItemChanged(recyclerAdapter().getItemCount() - 1);
    }

    @Override
    public void openLoadng() {
        listRefreshing(true);
    }

    @Override
    public void closeLoadng() {
        listRefreshing(false);
    }

    @Override
    public void updateData() {
        if(recyclerAdapter() != null){
            recyclerAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean onScrolledToBottom() {
        // No next page is requested while a pull refresh is running. Otherwise the biz fetches the
        // next page, and it also skips the request itself once the footer says no pages remain.
        if (swipeContainer.isRefreshing()) {
            return true;
        }
        biz().loadMoreStory();
        return false;
    }

    @Override
    public void onRefresh() {
        // A pull refresh goes through the same load path as the first load, so it replaces the
        // list through setItems.
        biz().loadStory();
    }

    /**
     * The error panel is hidden before the reload so that it stays hidden unless httpError shows
     * it again.
     */
    public void onHttpErrorReload() {
        llHttpError.setVisibility(View.GONE);
        biz().loadStory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterStateReceiver();
    }

    /**
     * Both actions are delivered to stateReceiver, but only the push action leads to any work in
     * onReceive.
     */
    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter("BROADCAST_STATE_CHANGE_PUSH_INCOMING");
        filter.addAction("com.minonix.pudding.action.receiver.updateMasterDetail");
        registerReceiver(stateReceiver, filter);
    }

    private void unregisterStateReceiver() {
        unregisterReceiver(stateReceiver);
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case. Any other action, including the master-detail
            // update, is received and dropped.
            if ("BROADCAST_STATE_CHANGE_PUSH_INCOMING".equalsIgnoreCase(intent.getAction())) {
                biz().readMasterState();
            }

        }
    };
}
