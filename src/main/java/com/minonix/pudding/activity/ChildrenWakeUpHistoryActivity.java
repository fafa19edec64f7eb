/*
 * Shows a paged list of children's wake-up or bedtime history, with pull-to-refresh, load-more and
 * a favorite toggle on each row. requestHistory sends the current page; onSuccess and onFailed
 * update the list, the total, the empty view and the network-error view. Favorite taps arrive from
 * the adapter callback and enter a pending list, which drops repeat taps until a
 * CollectionPlayMusicModel callback resolves them. Pending adds are matched by pid/srcid and
 * pending deletes by fid. Tapping a row opens the play page and records an event that depends on
 * the history type.
 */
package com.minonix.pudding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.adapter.ChildrenWakeUpHistoryAdapter;
import com.minonix.pudding.collection.ui.CollectionPlayMusicModel;
import com.minonix.pudding.collection.ui.CollectionSimpleListener;
import com.minonix.pudding.home.model.ChildrenWakeUpModel;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.ChildrenMusicHistoryReq;
import com.minonix.pudding.model.ChildrenMusicHistoryRsp;
import com.minonix.pudding.model.ChildrenMusicHistoryRsp.ChildrenMusicHistory;
import com.minonix.pudding.model.ChildrenMusicHistoryRsp.ChildrenMusicHistoryData;
import com.minonix.pudding.model.CollectionPlayAddRsp;
import com.minonix.pudding.model.data.CollectionResourceReq;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.silding.IntentUtils;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 儿童叫早历史 / 儿童睡前历史
 *
 */
public class ChildrenWakeUpHistoryActivity extends BaseActivity implements View.OnClickListener,
    ChildrenWakeUpModel.OnChildrenMusicHistoryListener {
  public static final String KEY_FROM_MORNING = "KEY_FROM_MORNING";
  private boolean fromMorning;
  private ListView listView;
  private ChildrenWakeUpHistoryAdapter adapter;
  private RelativeLayout emptyLayout;
  private TextView totalText;
  private RelativeLayout totalLayout;
  private RefreshLayout refreshLayout;
  private LinearLayout networkErrorLayout;
  /**
   * A 1-based page number: loadNextPage raises it before requesting, and onFailed lowers it again.
   */
  private int page;
  /**
   * The server's total; it stays 0 until the first successful response, and while 0 the
   * no-more-data check is off.
   */
  private int totalCount;
  private ChildrenWakeUpModel wakeUpModel;
  /** 收藏业务处理类 */
  private CollectionPlayMusicModel collectionModel;
  /**
   * Set by the first response of either kind so the first layout pass does not start a spinner
   * that nothing will stop.
   */
  private boolean dataLoaded;
  /**
   * A zero-length array used only as a monitor for the collection callbacks.
   */
  private byte[] lock = new byte[0];
  /**
   * Items whose add or delete request is in flight; a second tap on the same item is ignored until
   * its callback arrives.
   */
  private List<ChildrenMusicHistoryData> pendingAddList;
  private List<ChildrenMusicHistoryData> pendingDeleteList;

  public static void launch(Activity activity, boolean fromMorning) {
    Intent intent = new Intent(activity, ChildrenWakeUpHistoryActivity.class);
    intent.putExtra(KEY_FROM_MORNING, fromMorning);
    IntentUtils.getInstance().startActivity(activity, intent, true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_children_wake_up_history);
    initDatas();
    initViews();
  }

  private void initDatas() {
    Intent intent = getIntent();
    if (intent != null) {
      fromMorning = intent.getBooleanExtra(KEY_FROM_MORNING, false);
    }
  }

  private void initViews() {
    wakeUpModel = new ChildrenWakeUpModel(this);
    collectionModel = new CollectionPlayMusicModel(collectionListener);
    pendingAddList = new ArrayList<>();
    pendingDeleteList = new ArrayList<>();
    findViewById(R.id.butn_left).setOnClickListener(this);
    TextView titleView = (TextView) findViewById(R.id.title);
    if (fromMorning) {
      titleView.setText(getString(R.string.title_activity_children_wake_up_history));
    } else {
      titleView.setText(getString(R.string.title_activity_children_wake_up_bedtime_history));
    }

    totalLayout = (RelativeLayout) findViewById(R.id.rl_total);
    totalText = (TextView) findViewById(R.id.tv_total);
    emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
    refreshLayout = (RefreshLayout) findViewById(R.id.swipe);
    networkErrorLayout = (LinearLayout) findViewById(R.id.ll_not_network);
    setupRefresh();

    adapter = new ChildrenWakeUpHistoryAdapter(this);
    adapter.setActivityCallBack(callBack);
    listView = (ListView) findViewById(R.id.list);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked row's srcid, title and fid are copied into a HomePageCenterData for the play
        // page.
        ChildrenMusicHistoryData data = (ChildrenMusicHistoryData) adapter.getItem(i);
        HomePageCenterData pageData = new HomePageCenterData();
        pageData.setId(data.getSrcid());
        pageData.setTitle(data.getTitle());
        pageData.setFavoriteId(data.getFid());
        IntentUtil.startAlarmPlayPageActivityChildrenHistory(ChildrenWakeUpHistoryActivity.this,
            pageData, "", false);
        if (fromMorning) {
          EventAgent.onEvent("158");
        } else {
          EventAgent.onEvent("163");
        }
      }
    });
    observeLayout();
    refreshData();
  }

  /**
   * Used for network failures: hides the list, shows the network-error layout and sets the total
   * to 0.
   */
  private void showEmptyState() {
    updateTotalText(0);
    refreshLayout.setVisibility(View.GONE);
    networkErrorLayout.setVisibility(View.VISIBLE);
  }

  private void showListState() {
    refreshLayout.setVisibility(View.VISIBLE);
    networkErrorLayout.setVisibility(View.GONE);
  }

  private void setupRefresh() {
    refreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
    refreshLayout.setColorSchemeResources(R.color.refresh_color, R.color.refresh_color);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refresh();
      }
    });
    refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
      @Override
      public void onLoad() {
        loadNextPage();
      }
    });
  }

  /**
   * Keyed on the server total, not on how many rows are loaded.
   */
  private void updateEmptyView(int dataCount) {
    emptyLayout.setVisibility(dataCount > 0 ? View.GONE : View.VISIBLE);
  }

  private void updateTotalText(int totalCount) {
    totalText.setText(getString(R.string.play_list_fragment_total_count, totalCount));
  }

  /**
   * A one-shot listener: it removes itself on the first layout, then shows the refresh spinner if
   * no response has arrived yet. The version check is needed because removeOnGlobalLayoutListener
   * exists only from Jelly Bean on.
   */
  private void observeLayout() {
    final View rootView = findViewById(R.id.root);
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
          rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        if (!dataLoaded) {
          refreshLayout.setRefreshing(true);
        }
      }
    });
  }

  private void requestHistory() {
    ChildrenMusicHistoryReq req = new ChildrenMusicHistoryReq();
    if (fromMorning) {
      req.setMorringType();
    } else {
      req.setBedTimeType();
    }
    // Clamps the page to at least 1.
    if (page < 1) {
      page = 1;
    }
    req.setPage(page);
    wakeUpModel.getChildrenHistory(req);
  }

  public void refreshData() {
    page = 1;
    requestHistory();
  }

  /**
   * While a load-more is running, the pull gesture is cancelled so that load can finish. Otherwise
   * load-more is enabled again, since hasNoMoreData may have turned it off, and page 1 is
   * reloaded.
   */
  public void refresh() {
    if (refreshLayout.isLoading()) {
      refreshLayout.setRefreshing(false);
      return;
    }
    refreshLayout.setCanLoad(true);
    refreshData();
  }

  private void loadNextPage() {
    if (hasNoMoreData()) {
      return;
    }
    refreshLayout.setLoading(true);
    page += 1;
    requestHistory();
  }

  /**
   * 没有更多数据
   */
  private boolean hasNoMoreData() {
    // With no known total, loading is allowed, e.g. after every earlier request failed.
    if (totalCount == 0) {
      return false;
    }
    int listCount = adapter.getCount();
    // For example, with a total of 20 and 20 adapter rows, a toast is shown, the loading footer
    // stops and load-more is disabled until the next refresh.
    if (listCount == totalCount) {
      Toaster.show(getString(R.string.collection_has_no_more_data));
      refreshLayout.setLoading(false);
      refreshLayout.setCanLoad(false);
      return true;
    }
    return false;
  }

  private void stopRefreshing() {
    refreshLayout.setRefreshing(false);
    refreshLayout.setLoading(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebinds the visible rows to the items' current state each time the screen returns.
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onSuccess(ChildrenMusicHistoryRsp rsp) {
    dataLoaded = true;
    totalLayout.setVisibility(View.VISIBLE);
    showListState();
    // A null response or null data leaves the list and totals as they were, but the spinners still
    // stop.
    if (rsp != null) {
      ChildrenMusicHistory data = rsp.getData();
      if (data != null) {
        adapter.setItems(data.getResources());
        totalCount = data.getCount();
        // 更新总数
        updateTotalText(totalCount);
        updateEmptyView(totalCount);
      }
    }
    stopRefreshing();
  }

  @Override
  public void onFailed(VolleyError error) {
    dataLoaded = true;
    totalLayout.setVisibility(View.VISIBLE);
    // Undoes the increment from loadNextPage so the next load asks for the same page again; page 1
    // stays 1.
    if (page > 1) {
      page -= 1;
    }
    stopRefreshing();
    // Network problems replace the list with the error layout. Other errors keep the list, and
    // only timeouts show a toast.
    if (VolleyErrorHelper.hasNetWorkProborm(error)) {
      showEmptyState();
    } else {
      if (VolleyErrorHelper.isTimerOutError(error)) {
        String msg = getString(R.string.s_network_timeout_error);
        Toaster.show(VolleyErrorHelper.getMessage(this, error, msg));
      }
      updateTotalText(totalCount);
      updateEmptyView(totalCount);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.butn_left:
        finish();
        break;
    }
  }

  /**
   * activity 的回调
   */
  private ChildrenWakeUpHistoryAdapter.ActivityCallBack callBack = new ChildrenWakeUpHistoryAdapter.ActivityCallBack() {
    @Override
    public void onCollection(ChildrenMusicHistoryData data) {
      // The item's current favorite state decides whether this tap removes or adds it.
      if (data.isFavoride()) {
        // 取消收藏
        if (pendingDeleteList.contains(data)) {
          return;
        }
        pendingDeleteList.add(data);
        // Sends a single fid, which findFavoriteByFid relies on when it reads only the first
        // entry.
        ArrayList<Integer> fids = new ArrayList<>();
        fids.add(data.getFid());
        collectionModel.deleteCollection(fids);
      } else {
        // 添加收藏
        if (pendingAddList.contains(data)) {
          return;
        }
        pendingAddList.add(data);
        ArrayList<CollectionResourceReq> list = new ArrayList<>();
        // Identified by pid and srcid, the pair that findPendingByResource matches on.
        list.add(new CollectionResourceReq(data.getPid(), data.getSrcid()));
        collectionModel.addCollection(list);
      }
    }
  };

  /**
   * 收藏业务回调
   */
  private CollectionSimpleListener collectionListener = new CollectionSimpleListener() {
    @Override
    public void onAddCollectionSuccess(List<CollectionResourceReq> collects, CollectionPlayAddRsp rsp) {
      synchronized (lock) {
        ChildrenMusicHistoryData data = findPendingByResource(collects);
        if (data != null) {
          pendingAddList.remove(data);
          // Stores the favorite id the add response gives for this srcid; a delete success later
          // sets it back to 0.
          int fid = CollectionPlayMusicModel.getCollectionFromAddCollectionRsp(data.getSrcid(), rsp);
          data.setFid(fid);
        }
        // Runs even when no pending item matched, so the rows are still redrawn.
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    public void onAddCollectionFailed(List<CollectionResourceReq> collects) {
      synchronized (lock) {
        // Failure only releases the pending entry so the user can tap again; the row is not
        // changed.
        ChildrenMusicHistoryData data = findPendingByResource(collects);
        if (data != null) {
          pendingAddList.remove(data);
        }
      }
    }

    @Override
    public void onDeleteCollectioSuccess(List<Integer> fids) {
      synchronized (lock) {
        ChildrenMusicHistoryData data = findFavoriteByFid(fids);
        if (data != null) {
          pendingDeleteList.remove(data);
          // Clears the favorite id of the matched item.
          data.setFid(0);
        }
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    public void onDeleteCollectionFailed(List<Integer> fids) {
      synchronized (lock) {
        ChildrenMusicHistoryData data = findFavoriteByFid(fids);
        if (data != null) {
          pendingDeleteList.remove(data);
        }
      }
    }
  };

  /**
   * Searches only pending deletes, so a response for an item that is not pending matches nothing.
   * Only the first fid is compared.
   */
  private ChildrenMusicHistoryData findFavoriteByFid(List<Integer> fids) {
    if (fids.size() > 0) {
      int fid = fids.get(0);
      for (ChildrenMusicHistoryData data : pendingDeleteList) {
        if (data.getFid() == fid) {
          return data;
        }
      }
    }
    return null;
  }

  /**
   * An add response matches a pending item only when both cid equals pid and rid equals srcid.
   */
  private ChildrenMusicHistoryData findPendingByResource(List<CollectionResourceReq> collections) {
    if (collections.size() > 0) {
      CollectionResourceReq collect = collections.get(0);
      for (ChildrenMusicHistoryData data : pendingAddList) {
        if (collect.getCid() == data.getPid() && collect.getRid() == data.getSrcid()) {
          return data;
        }
      }
    }
    return null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Empties the pending lists; callbacks that arrive later find no match and only notify the
    // adapter.
    pendingAddList.clear();
    pendingDeleteList.clear();
  }
}
