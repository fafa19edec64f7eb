/*
 * Shows the current master's family dynamics feed as a list grouped under date header rows, with
 * pull-to-refresh, load-more paging, multi-select delete and a long-press menu to add, select or
 * share an item. After the first layout pass, the cached first page is drawn, then requestList
 * asks the server through ApiHelper. Each response goes through setShowData, which rebuilds the
 * shared entities list that the adapter displays, and first pages are written back to the
 * per-master cache. The entities, dateHeaders, lastEntity and latestId fields carry the list,
 * grouping, paging cursor and highest seen id between these calls. The presenter turns face
 * tracking on and reports back through the view callbacks, and local broadcasts trigger a refresh.
 */
package com.minonix.pudding.dynamics.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.CommonMenuDialog;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.dialog.UpdateMasterDialog;
import com.minonix.pudding.dynamics.adapter.FamilyDynamicsAdapter;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsAddReq;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsDeleteReq;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsEntity;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsListReq;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsListRsp;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsTrackEntity;
import com.minonix.pudding.dynamics.presenter.FamilyDynamicsSettingPresenter;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.DBUtil;
import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NotifyUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the settings view interface so the presenter can show progress and report the result
 * of turning face tracking on.
 */
public class FamilyDynamicsActivity extends BaseActivity implements
        android.view.View.OnClickListener, IFamilyDynamicsSettingView {

    private ListView listView;
    private ApiHelper apiHelper;
    private RefreshLayout refreshLayout;
    private View openDynamicsLayout;
    /**
     * Flat row list that the adapter draws: each date header row has category -1, and each message
     * row that follows it is marked -2. The list is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    private ArrayList<FamilyDynamicsEntity> entities;
    private FamilyDynamicsAdapter adapter;
    /**
     * Formatted date strings that already have a header row in entities. A message whose date is
     * in here joins the current group instead of starting a new one.
     */
    private ArrayList<String> dateHeaders;
    private TextView deleteButton;
    private TextView rightButton;
    private boolean editMode = false;
    private View divider;
    private ImageView leftButton;
    public static final String LAUNCHER_FROM_FAMILY_DYNAMICS = "LAUNCHER_FROM_FAMILY_DYNAMICS";
    /**
     * Set from the intent each time one is handled. When true, back opens the home page before
     * this screen finishes.
     */
    private boolean fromNotification = false;
    private TextView selectAllText;
    private View emptyView;
    private TextView openButton;
    /**
     * Shared by delete, add and presenter progress. It is set to null after hiding, so the next
     * show builds a new dialog.
     */
    private ProgressView progressView;
    /**
     * Last message row placed in the list. Its id is sent as maxid to fetch the next, older page.
     */
    private FamilyDynamicsEntity lastEntity;
    private FamilyDynamicsSettingPresenter presenter;
    /**
     * Highest message id seen so far. It is reset to 0 when a notification switches master, and
     * saved for the current master in onPause.
     */
    private int latestId;
    private FamilyStateReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    private View guideView;
    private View guideView2;
    private View guideView3;
    private View videoTipsView;
    /**
     * Reused across calls so that only one update prompt is shown at a time.
     */
    private UpdateMasterDialog updateDialog;
    private CommonMenuDialog menuDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent runs before any view exists. The refresh call inside it returns at once
        // because refreshLayout is still null, so the first request waits for the global layout
        // listener.
        try {
            handleIntent(getIntent());
            try {
                // If inflating the layout fails, the error is swallowed here. Later findViewById
                // results may then be null, and the outer catch reports the exception.
                setContentView(R.layout.act_family_dynamics);
            } catch (Exception e) {
            }
            broadcastManager = LocalBroadcastManager.getInstance(this);
            registerStateReceiver();
            presenter = new FamilyDynamicsSettingPresenter(this);
            initViews();
            initTitleBar();
            // Assigned last, but every request is started later from the layout listener or from
            // user actions, which run after onCreate has returned.
            apiHelper = ApiHelper.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }
    }

    /**
     * When the intent comes from a notification and names a master, that master becomes current
     * and latestId starts again from 0 for its messages.
     */
    private void handleIntent(Intent intent) {
        fromNotification = intent.getBooleanExtra(
                "EXTRA_NOTIFY_TO_FAMILY_DYNAMICS", false);
        String masterId = intent.getStringExtra("EXTRA_MASTER_ID");
        if (fromNotification && !TextUtils.isEmpty(masterId)) {
            // 切换masterId
            Util.changeCurrMaster(masterId);
            latestId = 0;
        }
        // Cancels notification id 106, and only when the screen was opened from a notification.
        cancelNotification(fromNotification);
        // On onNewIntent the views already exist, so this refetches the first page for the master
        // that may just have been switched.
        refresh();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is handled directly, so a second notification for another master reloads
        // the list without recreating the screen.
        handleIntent(intent);

    }

    private void cancelNotification(boolean fromNotification) {
        if (fromNotification) {
            NotifyUtil.mNotificationManager.cancel(106);
        }
    }

    private void initViews() {
        View layout = findViewById(R.id.root_container);
        listView = (ListView) findViewById(R.id.list);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe);
        openDynamicsLayout = findViewById(R.id.open_falimy_dynamics);
        openButton = (TextView) findViewById(R.id.btn_open);
        
        emptyView = findViewById(R.id.msg_empty);

        divider = findViewById(R.id.line);

        deleteButton = (TextView) findViewById(R.id.layout_delete_msg);
        deleteButton.setOnClickListener(this);

        selectAllText = (TextView) findViewById(R.id.tv_select);
        selectAllText.setOnClickListener(this);

        openButton.setOnClickListener(this);
        // 默认隐藏・・・・建立时就隐藏
        openDynamicsLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // 下拉刷新的bar背景颜色
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        // 下拉刷新的bar转动时颜色
        refreshLayout.setColorSchemeResources(R.color.refresh_color,
                R.color.refresh_color);
        // 下拉刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // Pull-to-refresh passes true, which becomes reqFull in requestList and also runs the
            // first-load face-track hook.
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });
        // 上拉加载监听
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Fetches the page older than lastEntity.
                loadMore();
            }
        });
        // Runs once after the first layout pass. It removes itself, shows the spinner, and only
        // then draws the cache and requests the server, so the list has its size before data
        // arrives.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16. Older devices use the earlier
                // name, which does the same thing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(
                            this);
                } else {
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(
                            this);
                }

                refreshLayout.setRefreshing(true);
                setupAdapter();
            }
        };

        layout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        guideView = findViewById(R.id.guide_ll);
        guideView.setVisibility(View.GONE);
        // The first guide appears until the user taps it, and that tap stores a flag through
        // DBUtil in onClick.
        if (!DBUtil.isFamilyDynamicsGuide()) {
            guideView.setVisibility(View.VISIBLE);
            guideView.setOnClickListener(this);
        }

        // The second guide is only shown after an add succeeds, in addEntity.
        guideView2 = findViewById(R.id.guide_l2);
        guideView2.setVisibility(View.GONE);
        
        guideView3 = findViewById(R.id.guide_l3);
        guideView3.setVisibility(View.GONE);

        // The video tips view slides out in hideVideoTips, which runs when the handler gets
        // message 100.
        videoTipsView = findViewById(R.id.layout_guide_video_tips);
        videoTipsView.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_family_dynamics);
        title.setVisibility(View.VISIBLE);

        // This one button opens the settings screen normally and acts as cancel while in edit
        // mode.
        rightButton = (TextView) findViewById(R.id.butn_right);
        rightButton.setText("");
        Drawable rightIcon = getResources()
                .getDrawable(R.drawable.setting_icon);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the icon is not shown at its size.
        rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(),
                rightIcon.getMinimumHeight());
        rightButton.setCompoundDrawables(rightIcon, null, null, null);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editMode) {
                    exitEditMode();
                } else {
                    IntentUtil.showFamilyDynamicsSettingActivity(FamilyDynamicsActivity.this);
                }
            }
        });

        leftButton = (ImageView) findViewById(R.id.butn_left);
        leftButton.setImageResource(R.drawable.sel_butn_back);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    /**
     * The label offers the opposite of the adapter's current state: "select not all" when
     * everything is selected, "select all" otherwise.
     */
    private void updateSelectAllText() {
        if (adapter.isSelectAll()) {
            selectAllText.setText(getString(R.string.select_not_all));
        } else {
            selectAllText.setText(getString(R.string.select_all));
        }
    }

    /**
     * The button is made unclickable as well as greyed, so taps do nothing when no row is checked.
     */
    private void setDeleteEnabled(boolean enabled) {
        if (enabled) {
            deleteButton.setClickable(true);
            deleteButton.setTextColor(getResources().getColor(R.color.red_diy));
        } else {
            deleteButton.setClickable(false);
            deleteButton.setTextColor(getResources().getColor(
                    R.color.gray_disable));
        }
    }

    /**
     * Pull-to-refresh is turned off while selecting, so a reload cannot replace the rows the user
     * has checked. The back arrow is hidden while in this mode.
     */
    private void enterEditMode() {
        // 当列表非空进入编辑模式
        if (entities == null || entities.isEmpty()) {
            return;
        }

        editMode = true;

        deleteButton.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);

        rightButton.setText(R.string.butn_cancel);
        rightButton.setCompoundDrawables(null, null, null, null);

        adapter.setEditModle(true);

        leftButton.setVisibility(View.INVISIBLE);
        selectAllText.setVisibility(View.VISIBLE);

        refreshLayout.setEnabled(false);
    }

    /**
     * Also called from response handling when the list becomes empty or the open prompt shows. It
     * clears the adapter's selection and disables delete, so no stale selection remains.
     */
    private void exitEditMode() {
        editMode = false;

        deleteButton.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);

        rightButton.setText("");
        Drawable rightIcon = getResources()
                .getDrawable(R.drawable.setting_icon);
        rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(),
                rightIcon.getMinimumHeight());
        rightButton.setCompoundDrawables(rightIcon, null, null, null);

        adapter.setEditModle(false);
        adapter.clearDataList();
        setDeleteEnabled(false);

        leftButton.setVisibility(View.VISIBLE);
        selectAllText.setVisibility(View.GONE);

        refreshLayout.setEnabled(true);
    }

    /**
     * The adapter is created once, on the current entities list, along with its listeners. Cached
     * rows are then drawn at once, and a server refresh follows.
     */
    private void setupAdapter() {
        try {
            if (entities == null || entities.isEmpty()) {
                entities = new ArrayList<FamilyDynamicsEntity>();
            }

            if (adapter == null) {
                adapter = new FamilyDynamicsAdapter(this, entities);
                // Fires when checks change: delete is enabled only while some row is checked, and
                // the select-all label is kept in step.
                adapter.setOnCheckChangeListener(new FamilyDynamicsAdapter.OnCheckChangeListener() {

                    @Override
                    public void onChang(boolean hasCheckedItem) {
                        setDeleteEnabled(hasCheckedItem);
                        updateSelectAllText();
                    }
                });

                // The callback comes from the adapter and is run only if the user picks the select
                // item in the menu.
                adapter.setOnItemLongClickListener(new FamilyDynamicsAdapter.OnItemLongClickListener() {

                    @Override
                    public void onItemLongClick(FamilyDynamicsEntity entity,
                            Runnable callback) {
                        showItemMenu(entity, callback);
                    }
                });
            }

            listView.setAdapter(adapter);

            rebuildItems();
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }
    }

    public void refresh() {
        refresh(false);
    }

    /**
     * The null check covers calls from handleIntent before the views exist. While a load-more is
     * running, no refresh is started and only the spinner is stopped. Otherwise the first page is
     * requested and load-more is re-enabled, since setShowData turns it off after an empty page.
     */
    public void refresh(boolean requestAll) {
        try {
            if (refreshLayout == null) {
                return;
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.setRefreshing(false);
            } else {
                requestList(false, requestAll);
                refreshLayout.setCanLoad(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }
    }

    private void loadMore() {
        fetchList(true);
    }

    private void fetchList(final boolean loadMore) {
        requestList(loadMore, false);
    }

    /**
     * A load-more needs a positive id on lastEntity as the maxid cursor. Without one, the loading
     * indicator is stopped and no request is sent. A plain refresh sends the request with no
     * cursor.
     */
    private void requestList(final boolean loadMore, final boolean reqFull) {
        try {
            FamilyDynamicsListReq req = new FamilyDynamicsListReq();
            if (loadMore) {
                if (lastEntity == null || lastEntity.getId() <= 0) {
                    refreshLayout.setLoading(false);
                    return;
                }
                int id = lastEntity.getId();
                req.setMaxid(id);
            }

            apiHelper.getFamilyDynamicsList(req, "FamilyDynamicsActivity",
                    new Response.Listener<FamilyDynamicsListRsp>() {

                        @Override
                        public void onResponse(FamilyDynamicsListRsp response) {
                            // Both spinners are stopped and both placeholder views hidden on every
                            // response, before any branch decides what to show.
                            emptyView.setVisibility(View.GONE);
                            openDynamicsLayout.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoading(false);
                            // Shows the open prompt instead of the list. Settings is hidden and
                            // edit mode is left, and the list data is not touched.
                            if (shouldShowGuide(response)) {
                                MLog.logd("FamilyDynamicsActivity", "show guide open");
                                openDynamicsLayout.setVisibility(View.VISIBLE);
                                rightButton.setVisibility(View.GONE);
                                guideView3.setVisibility(View.GONE);
                                exitEditMode();
                                return;
                            }
                            
                            // The face-track hooks run only when the presenter's cached track
                            // setting is "1". The first-load hook runs only for a pull-to-refresh.
                            if (isFaceTrackEnabled()) {
                                onFaceTrackReady();
                                if (reqFull) {
                                    onFaceTrackFirstLoad();
                                }
                            }
                            rightButton.setVisibility(View.VISIBLE);
                            // A null response still leaves the settings button visible.
                            // shouldShowGuide has already treated null as empty.
                            if (response == null) {
                                MLog.logd("FamilyDynamicsActivity",
                                        "load message list fail by response data is null");
                                return;
                            }
                            // Only a first page is written to the cache. Load-more pages are only
                            // appended to the list on screen.
                            setShowData(loadMore, response.getData().getMessages());
                            if (!loadMore) {
                                cacheEntities(response.getData().getMessages());
                            }
                            updateSelectAllText();
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure, rows already on screen stay, and the empty view appears
                            // only when there is nothing to show.
                            if (entities == null || entities.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                openDynamicsLayout.setVisibility(View.GONE);
                            }
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoading(false);
                            // An API error shows its mapped message when ErrorCodeData has one for
                            // the code. Any other failure, or a code with no message, shows the
                            // generic loading-failed text.
                            ApiException apiException = Util
                                    .getApiException(error);
                            if (apiException != null) {
                                int errorCode = apiException.getErrorCode();
                                String errorMsg = ErrorCodeData
                                        .getErrorMsg(errorCode);
                                if (TextUtils.isEmpty(errorMsg)) {
                                    // 错误信息为空，提示加载失败XX
                                    Toaster.show(R.string.loading_failed);
                                } else {
                                    Toaster.show(errorMsg);
                                }
                            } else {
                                // 不是Api异常，提示加载失败XX
                                Toaster.show(R.string.loading_failed);
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }

    }

    /**
     * Returns false whenever rows are already shown, so a loaded list never turns into the prompt.
     * For example, with no rows on screen, 0 messages returned and face tracking "0", it returns
     * true. With face tracking "1", it returns false and setShowData then shows the empty view.
     */
    private boolean shouldShowGuide(FamilyDynamicsListRsp response) {
        if (entities != null && entities.size() > 0) {
            return false;
        }
        
        if (response == null || response.getData().getMessages() == null
                || response.getData().getMessages().size() == 0) {
            MasterDetail detail = AccountUtil.getCurrentMaster();

            if (detail != null && detail.getFaceTrack() != null
                    && "0".equals(detail.getFaceTrack().getFaceTrack())) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Draws the cached first page for the current master into entities. It groups rows the same
     * way as setShowData but does not filter by type, and it calls notifyDataSetChanged directly.
     * With no cache, the rows already shown are left unchanged.
     */
    private void rebuildItems() {
        try {
            List<FamilyDynamicsEntity> dynamicsList = getCachedEntities();
            if (dynamicsList == null || dynamicsList.size() == 0) {
                return;
            }
            emptyView.setVisibility(View.GONE);
            openDynamicsLayout.setVisibility(View.GONE);

            if (entities == null) {
                entities = new ArrayList<FamilyDynamicsEntity>();
            }

            entities.clear();
            if (dateHeaders == null) {
                dateHeaders = new ArrayList<String>();
            }
            dateHeaders.clear();
            int size = dynamicsList.size();
            for (int i = 0; i < size; i++) {
                FamilyDynamicsEntity dynamics = dynamicsList.get(i);

                // Header rows carry category -1, so any that reach this list are skipped and new
                // headers are built. Real messages are marked -2.
                if (dynamics.getCategory() == -1) {
                    continue;
                }
                dynamics.setCategory(-2);

                // The cursor moves before the date check, so a message whose date cannot be
                // formatted still sets the next page's maxid but is not shown.
                lastEntity = dynamics;

                String dateStr = DateUtil
                        .formatDate2(dynamics.getTime());
                if (TextUtils.isEmpty(dateStr)) {
                    continue;
                }
                if (latestId < dynamics.getId()) {
                    latestId = dynamics.getId();
                }
                // The input must be in date order, so each date forms one run. For dates A, A, B
                // the result is hdrA, m1 (no top line), m2 (bottom line turned off when B starts),
                // hdrB, m3.
                if (!dateHeaders.contains(dateStr)) {
                    if (!dateHeaders.isEmpty()) {
                        // 前一个为最后一个，去下线
                        FamilyDynamicsEntity last = entities.get(entities.size() - 1);
                        last.setShowBottomLine(false);
                    }
                    dateHeaders.add(dateStr);
                    FamilyDynamicsEntity dateEntity = new FamilyDynamicsEntity();
                    dateEntity
                            .setCategory(-1);
                    dateEntity.setTime(dynamics.getTime());
                    entities.add(dateEntity);

                    dynamics.setShowTopLine(false);
                    dynamics.setShowBottomLine(true);
                    entities.add(dynamics);
                } else {
                    dynamics.setShowTopLine(true);
                    dynamics.setShowBottomLine(true);
                    entities.add(dynamics);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }

    }

    /**
     * Builds rows for one server page. A first page replaces the list. A load-more appends to it
     * and keeps dateHeaders, so a page that starts on the last shown date continues that group
     * without a new header.
     */
    public void setShowData(final boolean loadMore,
            List<FamilyDynamicsEntity> dynamicsList) {
        try {
            refreshLayout.setCanLoad(true);
            // An empty page always toasts and turns load-more off. The empty view appears only if
            // nothing is on screen.
            if (dynamicsList == null || dynamicsList.isEmpty()) {
                Toaster.show(R.string.not_have_data);
                if (entities == null || entities.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    openDynamicsLayout.setVisibility(View.GONE);
                    exitEditMode();
                }

                // After an empty load-more page, the current last row loses its bottom line to
                // mark the end of the list.
                if (loadMore && entities != null) {
                    entities.get(entities.size() - 1).setShowBottomLine(false);
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setCanLoad(false);
                refreshLayout.setLoading(false);
                return;
            }

            if (dateHeaders == null) {
                dateHeaders = new ArrayList<String>();
            }
            if (entities == null) {
                entities = new ArrayList<FamilyDynamicsEntity>();
            }

            // Both lists are cleared in place rather than replaced, so the adapter keeps the same
            // instance. For this reason, callers must pass a copy of entities, as
            // refreshAfterDelete does.
            if (!loadMore) {
                if (dateHeaders != null && !dateHeaders.isEmpty()) {
                    dateHeaders.clear();
                }
                if (entities != null && !entities.isEmpty()) {
                    entities.clear();
                }
            }
            
            int size = dynamicsList.size();

            for (int i = 0; i < size; i++) {
                FamilyDynamicsEntity dynamics = dynamicsList.get(i);
                // Only messages of type 0 or 1 become rows. Every other type is dropped before the
                // cursor or latestId is updated.
                int type = dynamics.getType();
                if (type != 0
                        && type != 1) {
                    continue;
                }
                if (dynamics.getCategory() == -1) {
                    continue;
                }
                dynamics.setCategory(-2);

                lastEntity = dynamics;

                String dateStr = DateUtil
                        .formatDate2(dynamics.getTime());
                if (TextUtils.isEmpty(dateStr)) {
                    continue;
                }
                if (latestId < dynamics.getId()) {
                    latestId = dynamics.getId();
                }
                if (!dateHeaders.contains(dateStr)) {
                    if (!dateHeaders.isEmpty()) {
                        // 前一个为最后一个，去下线
                        FamilyDynamicsEntity last = entities.get(entities.size() - 1);
                        last.setShowBottomLine(false);
                    }
                    dateHeaders.add(dateStr);
                    FamilyDynamicsEntity dateEntity = new FamilyDynamicsEntity();
                    dateEntity
                            .setCategory(-1);
                    dateEntity.setTime(dynamics.getTime());
                    entities.add(dateEntity);

                    dynamics.setShowTopLine(false);
                    dynamics.setShowBottomLine(true);
                    entities.add(dynamics);
                } else {
                    dynamics.setShowTopLine(true);
                    dynamics.setShowBottomLine(true);
                    entities.add(dynamics);
                }
            }
            // After a first page or a rebuild, the adapter's checked items are cleared, because
            // the rows they referred to have been rebuilt.
            if (adapter != null) {
                adapter.setShowDatas(entities);

                adapter.notifyDataSetChanged();

                if (!loadMore) {
                    adapter.clearCollection();
                    adapter.clearDataList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }

    }

    /**
     * Returns null when the map is empty, no master is current, or the current master has no
     * entry.
     */
    private List<FamilyDynamicsEntity> getCachedEntities() {
        try {
            // 从cache中直接获取
            Map<String, List<FamilyDynamicsEntity>> familyDynamicsDataList = AccountUtil
                    .getFamilyDynamicsDataList();
            String currentMasterId = AccountUtil.getCurrentMasterId();

            if (familyDynamicsDataList != null
                    && familyDynamicsDataList.size() > 0
                    && !TextUtils.isEmpty(currentMasterId)) {
                return familyDynamicsDataList.get(currentMasterId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }

        return null;
    }

    private void cacheEntities(List<FamilyDynamicsEntity> dynamicsList) {
        try {
            // An empty page writes nothing, so an emptied feed keeps the list cached earlier.
            if (dynamicsList == null || dynamicsList.size() == 0) {
                return;
            }
            // 把消息列表缓存到cache中
            Map<String, List<FamilyDynamicsEntity>> dynamicsMap = new HashMap<String, List<FamilyDynamicsEntity>>();
            // The map written holds only the current master, so cached lists for other masters are
            // dropped. The stored list is the response page itself. Only first pages are cached, so
            // a load-more leaves the cache as it was.
            dynamicsMap.put(AccountUtil.getCurrentMasterId(), dynamicsList);
            AccountUtil.setFamilyDynamicsDataList(dynamicsMap);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 200 for request 0 redraws from the cache without a network call. Result 201 shows
        // the spinner and fetches the first page again.
        if (requestCode == 0 && resultCode == 200) {
            rebuildItems();
        } else if (requestCode == 0 && resultCode == 201) {
            refreshLayout.setRefreshing(true);
            fetchList(false);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.layout_delete_msg:
                    try {
                        EventAgent.onEvent("121");
                        // The checked rows from the adapter are deleted with the first-pass flag
                        // true, which selects the plain failure message.
                        List<FamilyDynamicsEntity> list = adapter.getFamilyDynamicsDataList();
                        deleteEntities(list, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_select:
                    toggleSelectAll();
                    break;
                case R.id.btn_open:
                    openFaceTrack();
                    break;
                case R.id.guide_ll:
                    // Each guide stores its own flag through DBUtil and is then hidden.
                    DBUtil.saveGuideToDB("FALG_FAMILY_DYNAMICS");
                    guideView.setVisibility(View.GONE);
                    break;
                case R.id.guide_l2:
                    DBUtil.saveGuideToDB("FALG_ADD_FAMILY_DYNAMICS");
                    guideView2.setVisibility(View.GONE);
                    break;
                case R.id.guide_l3:
                    DBUtil.saveGuideToDB("FALG_VIDEO_FAMILY_DYNAMICS");
                    guideView3.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }
    }

    /**
     * Decides from the label text, not from the adapter, then lets adapter.selectAll toggle. The
     * event id is chosen from the first checked item, read before the toggle, and an event is sent
     * only when switching to select all.
     */
    private void toggleSelectAll() {
        String selecteAll = selectAllText.getText().toString();
        if (getString(R.string.select_all).equals(selecteAll)) {
            selectAllText.setText(getString(R.string.select_not_all));
            List<FamilyDynamicsEntity> list = adapter.getFamilyDynamicsDataList();
            if (list != null && list.size() > 0) {
                FamilyDynamicsEntity entity = list.get(0);
                if (entity != null && entity.isVideo()) {
                    EventAgent.onEvent("142");
                } else {
                    EventAgent.onEvent("145");
                }
            }
        } else {
            selectAllText.setText(getString(R.string.select_all));
        }
        adapter.selectAll();
    }

    /**
     * Deletes in batches of at most 100 ids, sent as a comma-joined string, and shrinks the passed
     * list in place as batches succeed. For example, 250 checked items go as 100, then 100, then
     * the last 50; only that last batch hides progress and shows success.
     */
    private void deleteEntities(
            final List<FamilyDynamicsEntity> delFamilyDynamicsList,
            final boolean refreshIfFax) {
        if (delFamilyDynamicsList == null || delFamilyDynamicsList.isEmpty()) {
            setDeleteEnabled(false);
            return;
        }
        List<FamilyDynamicsEntity> newDelGroup = new ArrayList<FamilyDynamicsEntity>();
        List<FamilyDynamicsEntity> currDelGroup;

        // 删除接口支持的id个数有限制，每次最多删除100个消息
        if (delFamilyDynamicsList.size() > 100) {
            // This is a view of the first 100 entries, read only to build the id string for this
            // request.
            currDelGroup = delFamilyDynamicsList.subList(0,
                    100);
        } else {
            currDelGroup = delFamilyDynamicsList;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < currDelGroup.size(); i++) {
            sb.append(currDelGroup.get(i).getId());
            if (i < currDelGroup.size() - 1) {
                sb.append(",");
            }
        }
        FamilyDynamicsDeleteReq req = new FamilyDynamicsDeleteReq();
        req.setIds(sb.toString());
        // The dialog is created only if none exists, so later batches reuse it. It closes on the
        // final batch or on an error.
        showDeleteProgress();
        apiHelper.deleteFamilyDynamics(req, "FamilyDynamicsActivity",
                new Response.Listener<JuanRspData>() {
                    @Override
                    public void onResponse(JuanRspData response) {
                        newDelGroup.clear();
                        // More than 100 items remain, so this batch was a full 100. Those 100 are
                        // copied out before the passed list is changed, then removed from entities
                        // by equality.
                        if (delFamilyDynamicsList.size() > 100) {
                            newDelGroup.addAll(delFamilyDynamicsList);
                            List<FamilyDynamicsEntity> delGroup = newDelGroup
                                    .subList(
                                            0,
                                            100);
                            List<FamilyDynamicsEntity> list = new ArrayList<FamilyDynamicsEntity>();
                            list.addAll(delGroup);
                            for (FamilyDynamicsEntity entity : list) {
                                entities.remove(entity);
                            }

                            // Removing index 0 a hundred times moves the undeleted items to the
                            // front for the next batch.
                            for (int i = 0; i < 100; i++) {
                                delFamilyDynamicsList.remove(0);
                            }
                            // The next batch runs on the main handler after 10 ms. It passes false
                            // so that a later failure reports a partial delete.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 防止activity已经finish
                                    if (!isFinishing()) {
                                        deleteEntities(delFamilyDynamicsList,
                                                false);
                                    }
                                }
                            }, 10);
                        } else {
                            // 1、不分页情况，删除成功提示
                            // 2、分页情况，如果最后一组，提示成功
                            for (FamilyDynamicsEntity tmpEntity : delFamilyDynamicsList) {
                                entities.remove(tmpEntity);
                            }
                            hideProgress();
                            refreshAfterDelete();
                            Toaster.show(R.string.del_msg_succ);

                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        ApiException apiException = Util
                                .getApiException(error);
                        // A non-API failure on the first batch only shows the failure text. On a
                        // later batch, the list is redrawn without the rows already deleted, and
                        // the toast gives how many items were left.
                        if (apiException == null) {
                            String delFailMsg;
                            if (refreshIfFax) {
                                Toaster.show(R.string.del_fail);
                            } else {
                                refreshAfterDelete();
                                delFailMsg = getString(R.string.del_not_all,
                                        delFamilyDynamicsList.size());
                                Toaster.show(delFailMsg);
                            }
                        } else {
                            // An API error shows the mapped message for its code, or the server's
                            // own description. The list is not redrawn in this case.
                            int errorCode = apiException.getErrorCode();
                            String errorMsg = ErrorCodeData
                                    .getErrorMsg(errorCode);
                            if (TextUtils.isEmpty(errorMsg)) {
                                // 错误信息为空，显示接口返回的错误描述
                                Toaster.show(apiException.getErrorDesc());
                            } else {
                                Toaster.show(errorMsg);
                            }
                        }

                    }
                });
    }

    /**
     * Rows are rebuilt from a copy of entities, because setShowData clears entities before reading
     * its input. Header rows in the copy have category -1 and are skipped, then rebuilt. When the
     * count matches the adapter's getTimeItemCount, a server refresh is also started.
     */
    private void refreshAfterDelete() {
        if (entities.size() == adapter.getTimeItemCount()) {
            // 如果删除的是全部消息,重新刷新列表
            MLog.logd("delMsgs delete all msg,load new msg list");

            refreshLayout.setRefreshing(true);
            refresh();
        }
        adapter.clearCollection();
        List<FamilyDynamicsEntity> list = new ArrayList<FamilyDynamicsEntity>();
        list.addAll(entities);
        setShowData(false, list);
        setDeleteEnabled(false);
        adapter.cancelCheckItem();
        adapter.notifyDataSetChanged();
    }

    /**
     * Created on the main thread with the activity, so posted work runs there. It runs the delayed
     * delete batches and handles message 100 by hiding the video tips.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                hideVideoTips();
            }
        }
    };

    /**
     * Sends item "ft" with value "2" through the presenter. The result returns in
     * onSetFamilyDynamicsSuccess or onSetFamilyDynamicsFailed.
     */
    private void openFaceTrack() {
        EventAgent.onEvent("136");
        presenter.setFamilyDynamicsState("2", "ft");
    }

    /**
     * Also used while adding an item, so delete and add share one progress dialog.
     */
    private void showDeleteProgress() {
        if (progressView == null) {
            progressView = new ProgressView(this, R.string.del_msging);
            progressView.show();
        }
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.hide();
            progressView = null;
        }
    }

    /**
     * Back first leaves edit mode without closing the screen. When the screen came from a
     * notification, the home page is opened before finishing.
     */
    private void handleBack() {
        if (editMode) {
            exitEditMode();
            return;
        }
        if (fromNotification) {
            IntentUtil.showHomePageActivity(this);
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the highest id seen, keyed by the master that is current now.
        SharedPreferencesUtil.setFamilyDynamicsFirstId(AccountUtil.getCurrentMasterId(), latestId);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterStateReceiver();
    }

    /**
     * Both arguments are ignored, and a dialog with the fixed opening text is shown.
     */
    @Override
    public void showProgressView(String title, String msg) {
        progressView = new ProgressView(this, R.string.opening_family_dynamics);
        if (progressView != null && !this.isFinishing()) {
            progressView.show();
        }
    }

    /**
     * The reference is always cleared, even when the dialog is not hidden because the screen is
     * finishing.
     */
    @Override
    public void hideProgressView() {
        if (progressView != null && !this.isFinishing()) {
            progressView.hide();
        }
        progressView = null;
    }

    @Override
    public void onSetFamilyDynamicsSuccess(String result, String itemName) {
        FamilyDynamicsTrackEntity entity = presenter
                .getFamilyDynamicsTrackEntityCache();
        if ("ft".equalsIgnoreCase(itemName)) {
            entity.setFaceTrack(result);
        }
        Toaster.show(getString(R.string.open_successed));
        presenter.setFamilyDynamicsTrackEntityCache(entity);
        openDynamicsLayout.setVisibility(View.GONE);
        refresh(); // 开启面部追踪成功 刷新
    }

    @Override
    public void onSetFamilyDynamicsFailed(Object reason) {
        if (VolleyErrorHelper.isApiException(reason)) {
            ApiException e = (ApiException) reason;
            // Error code -558 from the API opens the update dialog instead of a toast. Every other
            // failure toasts a message that falls back to the open-failed text.
            if (-558 == e.getErrorCode()) {
                // 当前版本过低，直接升级
                handleUpdateRequired();
            } else {
                Toaster.show(VolleyErrorHelper.getMessage(
                        GlobalApplication.mApp, reason,
                        getString(R.string.open_failed)));
            }
        } else {
            Toaster.show(VolleyErrorHelper.getMessage(GlobalApplication.mApp,
                    reason, getString(R.string.open_failed)));
        }
    }
    
    /**
     * An inner class, so onReceive can call the activity's refresh. Both actions it handles lead
     * to the same first-page reload.
     */
    final class FamilyStateReceiver extends BroadcastReceiver {

        private FamilyStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent
                intent) {
            if (TextUtils.equals("com.minonix.pudding.action.receiver.familydynamicsstate", intent.getAction
                    ())) {
                // 刷新
                refresh();
            } else if (TextUtils.equals("BROADCAST_REFRESH_MINONIX_GALLERY_DATA", intent.getAction
                    ())) {
                refresh();
            }
        }
    }

    private void registerStateReceiver() {
        // Any earlier receiver is removed first, so repeated calls never leave two registered.
        unregisterStateReceiver();
        receiver = new FamilyStateReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minonix.pudding.action.receiver.familydynamicsstate");
        filter.addAction("BROADCAST_REFRESH_MINONIX_GALLERY_DATA");
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        if (broadcastManager != null) {
            broadcastManager.registerReceiver(receiver, filter);
        }
    }
    
    private void unregisterStateReceiver() {
        if (broadcastManager != null && receiver != null) {
            // Clearing the field makes a second unregister call do nothing.
            broadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The dialog is reused, but all three listeners are set again on every call, so they act on
     * the row that was just long-pressed.
     */
    private void showItemMenu(final FamilyDynamicsEntity entity, final Runnable callback) {
        if (menuDialog == null) {
            menuDialog = new CommonMenuDialog(this);
        }

        menuDialog.setMenuItem1Listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addEntity(entity);
            }
        });
        
        menuDialog.setMenuItem2Listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Edit mode starts with the label reset to select all. The adapter's callback then
                // runs, and it has been given the long-pressed row.
                enterEditMode();
                selectAllText.setText(getString(R.string.select_all));
                callback.run();
            }
        });

        menuDialog.setMenuItem3Listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareEntity(entity);
            }
        });
        
        menuDialog.show();
    }

    private void addEntity(final FamilyDynamicsEntity entity) {
        if (entity == null) {
            return;
        }
        EventAgent.onEvent("138");
        // The add request always carries a single id.
        ArrayList<Integer> entityIds = new ArrayList<Integer>();
        entityIds.add(entity.getId());
        FamilyDynamicsAddReq req = new FamilyDynamicsAddReq();
        req.setIds(entityIds);

        showDeleteProgress();

        apiHelper.addFamilyDynamics(req, "FamilyDynamicsActivity", new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData response) {
                hideProgress();
                // The add guide appears after a successful add until it is tapped, and that tap
                // stores its flag in onClick.
                if (!DBUtil.isAddFamilyDynamicsGuide()) {
                    guideView2.setVisibility(View.VISIBLE);
                    guideView2.setOnClickListener(FamilyDynamicsActivity.this);
                }
                Toaster.show(getString(R.string.add_seccess));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toaster.show(getString(R.string.add_failed));
            }
        });
    }

    private void shareEntity(final FamilyDynamicsEntity entity) {
        if (entity != null) {
            EventAgent.onEvent("165");
            // The item's content is passed as the share URL along with its thumbnail and length.
            // Type 4 is used for videos and 3 for everything else.
            String url = entity.getContent();
            String thumbUrl = entity.getThumb();
            int secs = entity.getLength();
            int type = 3;
            if (entity.isVideo()) {
                type = 4;
            }
            IntentUtil.showShareEntryActivity(this, null, null, url, thumbUrl, type, secs);
        }
    }

    private void handleUpdateRequired() {
        showUpdateMasterDialog();
    }

    private void showUpdateMasterDialog() {
        // Does nothing while the dialog is showing. Otherwise any old dialog is cancelled and a
        // new one is built.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        
        if (updateDialog != null) {
            updateDialog.cancel();
            updateDialog = null;
        }
        
        String msg =  getString(R.string.family_dynamics_update_master_info);

        updateDialog = new UpdateMasterDialog(this);
        updateDialog.setMessageGravity(Gravity.LEFT);
        updateDialog.setTitle(R.string.family_dynamics_update_master_title);
        updateDialog.setMessage(msg);
        updateDialog.setCancel(R.string.butn_cancel, null);
        updateDialog.setConfirm(R.string.btn_now_update,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming opens the settings screen. Cancel only closes the dialog.
                        openSettings();
                    }
                });
        updateDialog.show();
    }

    private void openSettings() {
        IntentUtil.startSettingNomalActivity(this);
    }
    
    private boolean isFaceTrackEnabled() {
        FamilyDynamicsTrackEntity entity = presenter
        .getFamilyDynamicsTrackEntityCache();
        
        // Only the value "1" counts as enabled. A null entity, "0" or any other value returns
        // false.
        if (entity == null || "0".equals(entity.getFaceTrack())){
            return false;
        }
        else if ("1".equals(entity.getFaceTrack())) {
            return true;
        }
        
        return false;
    }
    
    private void onFaceTrackReady() {
    }
    
    private void onFaceTrackFirstLoad() {
    }
    
    /**
     * The slide-out animation does not change visibility, so the view is set to GONE when it ends.
     * clearAnimation first replaces any animation still running.
     */
    private void hideVideoTips() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.top_view_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                videoTipsView.setVisibility(View.GONE);
            }
        });
        videoTipsView.clearAnimation();
        videoTipsView.startAnimation(anim);
    }
}
