/*
 * Shows a list of habit phrases by merging a server list with a local SQLite table named
 * "habit_db", accessed through greenDAO-style DAO classes. On the first layout pass, setupAdapter
 * shows the first page from the database and then requests the remote list. mergeHabitData
 * combines the two: it keeps locally collected entries in place of their remote copies and
 * rewrites the table. Load-more pages come only from the database, using pageIndex and pageSize.
 * habitList is the list the adapter displays, and showHabits appends to it. Selecting a habit
 * enters edit mode, where the buttons send it as text-to-speech, edit it, or delete it.
 */
package com.minonix.pudding.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseFragment;
import com.minonix.pudding.R;
import com.minonix.pudding.adapter.HabitAdapter;
import com.minonix.pudding.dao.DaoMaster;
import com.minonix.pudding.dao.DaoSession;
import com.minonix.pudding.dao.HabitDataDao;
import com.minonix.pudding.model.HabitRsp;
import com.minonix.pudding.model.SendTTSTextData;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.HabitData;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.swipelist.SwipeMenu;
import com.minonix.pudding.swipelist.SwipeMenuCreator;
import com.minonix.pudding.swipelist.SwipeMenuItem;
import com.minonix.pudding.swipelist.SwipeMenuListView;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HabitFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Made visible only when there is nothing to display.
     */
    private View emptyView;
    private RefreshLayout refreshLayout;

    private ApiHelper apiHelper;

    /**
     * Opened in onCreate through initDatabase and closed in onDestroy; the DAO fields below all
     * depend on it.
     */
    private SQLiteDatabase database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private HabitDataDao habitDao;
    /**
     * Reopened on each loadFromDatabase call, with the previous cursor closed first; the last one
     * is closed in onDestroy.
     */
    private Cursor cursor;

    private SwipeMenuListView listView;
    private HabitAdapter habitAdapter;
    /**
     * The adapter's displayed data; showHabits appends to it and sorts it, and mergeHabitData
     * clears it before merging.
     */
    private ArrayList<HabitData> habitList;
    private LocalBroadcastManager broadcastManager;
    /**
     * The habit last chosen by enterEditMode, used by the edit, send and delete buttons;
     * cancelEditMode does not clear it.
     */
    private HabitData currentHabit;
    private boolean editing;
    /**
     * Supplied from outside through setInputView and may stay null; enterEditMode copies the
     * selected habit's text into it.
     */
    private EditText inputView;
    /**
     * Input to mergeHabitData: the latest server list here, and in localHabits the latest database
     * page after duplicates are removed.
     */
    private List<HabitData> remoteHabits;
    private List<HabitData> localHabits;

    /**
     * 分页相关信息
     */
    private int pageIndex = 0;
    /**
     * The database offset is pageIndex * pageSize, e.g. pageIndex 2 reads rows 40 to 59 in
     * descending id order.
     */
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening the database here needs getActivity, so the fragment must already be attached.
        initDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        return inflater.inflate(R.layout.fragment_tts_habit, null);
    }

    private void initDatabase() {
        try {
            String dbName = "habit_db";
            DaoMaster.DevOpenHelper devHelper = new DaoMaster.DevOpenHelper(getActivity(), dbName, null);
            database = devHelper.getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            habitDao = daoSession.getHabitDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before initViews, because the layout callback set up there eventually issues
        // the network request.
        apiHelper = ApiHelper.getInstance();
        initViews(view);
    }

    private void initViews(View view) {
        final View rootView = view.findViewById(R.id.root_container);
        listView = (SwipeMenuListView) view.findViewById(R.id.list);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe);
        emptyView = view.findViewById(R.id.msg_empty);
        // onClick handles these buttons, so they must be given this fragment as listener.
        for (int id : new int[]{R.id.btn_edit, R.id.btn_send, R.id.btn_cancel, R.id.btn_del}) {
            view.findViewById(id).setOnClickListener(this);
        }

        // Runs before any adapter exists, so at this point it only resets the editing flag.
        cancelEditMode();

        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        refreshLayout.setColorSchemeResources(R.color.refresh_color, R.color.refresh_color);
        refreshLayout.setDrawingCacheEnabled(false);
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
        // Turns off the pull gesture; refresh still starts from setupAdapter and the load listener
        // is wired separately.
        refreshLayout.setEnabled(false);

        // Deferred until the first layout so the refresh indicator can be shown on a measured
        // view. The listener removes itself, so this runs once; removeOnGlobalLayoutListener
        // exists only from API 16, and older versions use the older method name.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                refreshLayout.setRefreshing(true);
                // Starting again from page 0 with an empty list, so the first database page is not
                // filtered out as duplicates.
                if (habitList != null) {
                    habitList.clear();
                }
                pageIndex = 0;
                setupAdapter();
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only rows of view type 0 get the swipe menu; other types get no items.
                int viewType = menu.getViewType();
                switch (viewType) {
                    case 0:
                        addMenuItems(menu);
                        break;
                    default:
                        break;
                }
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Index 0 is the single "collect" item: it marks the habit as collected,
                        // re-sorts by HabitData's natural order, redraws, and writes the flag to
                        // the database.
                        HabitData habitData = habitList.get(position);
                        habitData.setCollection(true);
                        Collections.sort(habitList);
                        habitAdapter.notifyDataSetChanged();
                        updateHabit(habitData);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void addMenuItems(SwipeMenu menu) {
        SwipeMenuItem plusItem = new SwipeMenuItem(getActivity().getApplicationContext());
        plusItem.setBackground(R.drawable.sel_list_handle);
        plusItem.setWidth(getResources().getDimensionPixelSize(R.dimen.item_list_handle_width));
        plusItem.setIcon(R.drawable.icon_fav_unselected);
        plusItem.setTitle(R.string.collect);
        plusItem.setTitleColor(getResources().getColor(R.color.white));
        plusItem.setTitleSize(R.dimen.text_btn_size);
        plusItem.setTitleLeftMargin(getResources().getDimensionPixelSize(R.dimen.item_list_content_left_margin));
        menu.addMenuItem(plusItem);
    }

    /**
     * If a load-more is in progress, only the refresh indicator is stopped and no request is made;
     * otherwise the remote list is requested and loading more is allowed again.
     */
    public void refresh() {
        try {
            if (refreshLayout != null) {
                if (refreshLayout.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                requestHabitList();
                refreshLayout.setCanLoad(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getActivity().getApplicationContext(), e);
        }
    }

    /**
     * 从数据库加载下一页
     */
    private void loadNextPage() {
        // Load-more never contacts the server; it only reads the next database page.
        loadFromDatabase();
    }

    /**
     * Sends an empty request; the success path hands off to mergeHabitData, and the error path
     * shows a message and stops both indicators.
     */
    private void requestHabitList() {
        JuanReqData requestData = new JuanReqData();
        apiHelper.customList(requestData, "HabitFragment", new Response.Listener<HabitRsp>() {
            @Override
            public void onResponse(HabitRsp response) {
                onHabitListLoaded(response);
            }

            private void onHabitListLoaded(HabitRsp response) {
                // onDestroy has closed the database once the fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                List<HabitData> list = response.getHabitList().getHabitDatas();
                remoteHabits = list;
                mergeHabitData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ApiException exception = Util.getApiException(error);
                if (exception != null) {
                    String errText = ErrorCodeData.getErrorMsg(exception.getErrorCode());
                    if (TextUtils.isEmpty(errText)) {
                        Toaster.show(R.string.loading_failed);
                    } else {
                        Toaster.show(errText);
                    }
                } else {
                    Toaster.show(R.string.loading_failed);
                }
                stopLoading();
            }
        });
    }

    /**
     * habitList is cleared first, so showHabits rebuilds it from one source. There are four cases.
     * If both lists are empty, the empty view is shown. If only the local list has items, the
     * local page is shown. If only the remote list has items, it is shown and inserted into the
     * database. If both have items, the remote list is rewritten with the collected local rows and
     * the table is replaced.
     */
    private void mergeHabitData() {
        habitList.clear();
        if ((remoteHabits == null || remoteHabits.isEmpty())
                && (localHabits == null || localHabits.isEmpty())) {
            //两边都没有数据
            showHabits(null);
            return;
        }

        if ((remoteHabits == null || remoteHabits.isEmpty())
                && (localHabits != null && !localHabits.isEmpty())) {
            //仅本地有数据
            showHabits(localHabits);
            return;
        }

        if ((remoteHabits != null && !remoteHabits.isEmpty())
                && (localHabits == null || localHabits.isEmpty())) {
            //仅仅远程有数据
            showHabits(remoteHabits);
            //本地数据库需要进行全量保存
            saveToDatabase(remoteHabits);
            return;
        }

        if ((remoteHabits != null && !remoteHabits.isEmpty())
                && (localHabits != null && !localHabits.isEmpty())) {
            //本地和远程都有数据
            List<HabitData> collectionHabitList = new ArrayList<>();
            // Collected rows come from the whole table via loadAll, not just the currently loaded
            // localHabits page.
            for (HabitData habitData : habitDao.loadAll()) {
                if (habitData.isCollection()) {
                    collectionHabitList.add(habitData);
                }
            }
            //清空本地数据库,并且重新进行保存过程
            habitDao.deleteAll();

            List<HabitData> temHabitList = new ArrayList<>();
            // Example: remote [A, B, C] with a collected local B' of the same id gives
            // temHabitList [B], so the remote list becomes [A, C, B'].
            for (HabitData local : collectionHabitList) {
                for (HabitData remote : remoteHabits) {
                    if (remote.getId().equals(local.getId())) {
                        temHabitList.add(remote);
                    }
                }
            }

            // removeAll relies on HabitData.equals to match the remote copies gathered above.
            remoteHabits.removeAll(temHabitList);
            remoteHabits.addAll(collectionHabitList);
            showHabits(remoteHabits);
            // The table was emptied above, so after this it holds exactly the merged list.
            saveToDatabase(remoteHabits);
        }

    }

    /**
     * Creates the adapter and its listeners once, then shows the first local page and starts the
     * remote request. Loading locally first sets localHabits before the asynchronous response
     * reaches mergeHabitData.
     */
    private void setupAdapter() {
        try {
            // An empty list is replaced by a new instance; an existing adapter only receives the
            // new list when showHabits calls setShowDatas.
            if (habitList == null || habitList.isEmpty()) {
                habitList = new ArrayList<HabitData>();
            }
            if (habitAdapter == null) {
                habitAdapter = new HabitAdapter(getActivity().getApplicationContext(), habitList);
                habitAdapter.setOnEditModelListener(new HabitAdapter.OnEditModelListener() {
                    @Override
                    public void editModel(HabitData data) {
                        if (data == null) {
                            MLog.logd("HabitFragment", "edit model,but data is null");
                            return;
                        }
                        enterEditMode(data);
                    }
                });
                habitAdapter.setOnClickCancelCollection(new HabitAdapter.OnClickCancelCollection() {
                    @Override
                    public void click(HabitData data) {
                        updateHabit(data);
                    }
                });
            }
            listView.setAdapter(habitAdapter);
            loadLocalData();
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getActivity().getApplicationContext(), e);
        }
    }

    private void loadLocalData() {
        try {
            loadFromDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getActivity().getApplicationContext(), e);
        }
    }

    /**
     * Always stops both loading indicators first. On empty input, the empty view is shown only if
     * nothing is already displayed. Otherwise the items are appended, so callers must clear
     * habitList or pass only new items.
     */
    private void showHabits(List<HabitData> list) {
        stopLoading();
        if (list == null || list.isEmpty()) {
            if (habitList == null || habitList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            }
            MLog.loge("HabitFragment", "refresh data fail,data list is null");
            return;
        }
        emptyView.setVisibility(View.GONE);
        if (habitList == null) {
            habitList = new ArrayList<HabitData>();
        }
        habitList.addAll(list);
        if (habitList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // After sorting, the adapter is given the list again, because habitList may be a different
        // instance from the one it was built with.
        Collections.sort(habitList);
        habitAdapter.setShowDatas(habitList);
        habitAdapter.notifyDataSetChanged();
    }

    private void stopLoading() {
        refreshLayout.setLoading(false);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Reads one page of pageSize rows ordered by id descending, starting at pageIndex * pageSize.
     * It drops rows already shown, displays the rest, and advances pageIndex.
     */
    private void loadFromDatabase() {
        try {
            //按照id降序排序
            String orderBy = HabitDataDao.Properties.Id.columnName + " COLLATE LOCALIZED DESC";
            if (cursor != null) {
                cursor.close();
            }
            cursor = database.query(habitDao.getTablename(), habitDao.getAllColumns(), null, null, null, null, orderBy);
            //分页查询
            int offset = pageIndex * pageSize;
            int limit = pageSize;
            List<HabitData> list = habitDao.queryBuilder().orderDesc(HabitDataDao.Properties.Id).offset(offset).limit(limit).list();

            // An empty page stops the load-more indicator and disables further loads; pageIndex is
            // not advanced.
            if (list == null || list.isEmpty()) {
                refreshLayout.setLoading(false);
                refreshLayout.setCanLoad(false);
                MLog.logd("HabitFragment", "database data is null");
                return;
            }
            //过滤掉重复数据
            List<HabitData> temp = new ArrayList<HabitData>();
            if (habitList != null) {
                for (HabitData data : list) {
                    if (!habitList.contains(data)) {
                        temp.add(data);
                    }
                }
            }
            localHabits = temp;
            showHabits(localHabits);

            // Advanced only after a non-empty page, so the next load reads the following offset.
            pageIndex++;//获取到数据后,记一次下一页的页码

            int size = list.size();
            MLog.logd("HabitFragment", "current page num is :" + pageIndex + ";data list size is:" + size);
            // A short page, e.g. 12 rows when pageSize is 20, means the table is exhausted, so
            // loading more is disabled.
            if (size < pageSize) {
                MLog.logd("HabitFragment", "database data do not have more data");
                refreshLayout.setCanLoad(false);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the whole list in a single transaction; empty or null input is skipped, and insert
     * failures are only printed.
     */
    private void saveToDatabase(List<HabitData> list) {
        try {
            if (list == null || list.isEmpty()) {
                MLog.logd("HabitFragment", "insert data failed ,data list is null");
                return;
            }
            if (habitDao == null) {
                initDatabase();
            }
            habitDao.insertInTx(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Opens the editor with the current selection, which may be null.
            case R.id.btn_edit:
                IntentUtil.showHabitEditActivity(getActivity(), currentHabit);
                break;
            case R.id.btn_send:
                // In edit mode this speaks the selected habit; otherwise it opens the editor for a
                // new habit.
                if (editing && currentHabit != null) {
                    sendText(currentHabit.getContent());
                } else {
                    IntentUtil.showHabitEditActivity(getActivity(), null);
                }
                break;
            case R.id.btn_cancel:
                // Outside edit mode, cancel leaves the screen by popping the back stack.
                if (editing) {
                    cancelEditMode();
                } else {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.btn_del:
                // Checks only currentHabit, not the editing flag, so after a cancel it still acts
                // on the last selection.
                if (currentHabit != null) {
                    deleteHabit(currentHabit);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the adapter's edit state if the adapter exists, and clears the flag; currentHabit is
     * left unchanged.
     */
    private void cancelEditMode() {
        if (habitAdapter != null) {
            habitAdapter.cancelEditModel();
        }
        editing = false;
    }

    /**
     * Records the selection, fills inputView if one was supplied, and places the cursor after the
     * copied text.
     */
    private void enterEditMode(HabitData data) {
        if (data == null) {
            MLog.logd("HabitFragment", "habit to edit model fail,data is null");
            return;
        }
        editing = true;
        currentHabit = data;
        if (inputView != null) {
            inputView.setText(currentHabit.getContent());
            if (!TextUtils.isEmpty(currentHabit.getContent())) {
                inputView.setSelection(currentHabit.getContent().length());
            }
        }
        MLog.logd("HabitFragment", "send habit content :" + data.getContent());
    }

    private void sendText(String text) {
        // Rejects null, empty and whitespace-only text such as "  " with a toast, and sends
        // nothing.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            Toaster.show(R.string.content_can_not_null);
            return;
        }
        JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
        SendTTSTextData data = new SendTTSTextData();
        data.setMainctl(AccountUtil.getCurrentMasterId());
        data.setText(text);
        cmd.setAction("VoiceServer/textToSpeech");
        cmd.setData(data);
        // Any successful reply shows the success toast; on error, the server message is shown if
        // one exists, otherwise the generic failure text.
        apiHelper.sendMasterCmd(cmd, "HabitFragment", new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData response) {
                onTextSent(response);
            }

            private void onTextSent(JuanRspData response) {
                Toaster.show(R.string.send_success);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ApiException exception = Util.getApiException(error);
                if (exception != null) {
                    String errText = ErrorCodeData.getErrorMsg(exception.getErrorCode());
                    if (!TextUtils.isEmpty(errText)) {
                        Toaster.show(errText);
                    } else {
                        Toaster.show(R.string.send_fail);
                    }
                } else {
                    Toaster.show(R.string.send_fail);
                }
            }
        });
    }

    /**
     * Deletes the row first, then removes the item from the displayed list and leaves edit mode.
     */
    private void deleteHabit(HabitData data) {
        habitDao.delete(data);
        removeFromList(data);
        cancelEditMode();
    }

    private void removeFromList(HabitData data) {
        // remove matches by HabitData.equals, and the redraw reflects the change immediately.
        habitList.remove(data);
        habitAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing here is why the network callback checks getActivity before touching the
        // database.
        if (cursor != null) {
            cursor.close();
        }
        if (database != null) {
            database.close();
        }
    }

    /**
     * Writes the changed fields, such as the collection flag, of an existing row; a null habit is
     * ignored.
     */
    private void updateHabit(HabitData habitData) {
        if (habitData == null) {
            return;
        }
        habitDao.update(habitData);
    }

    /**
     * Must be called by the host before a habit is selected if the text should be copied into the
     * input field.
     */
    public void setInputView(EditText inputView) {
        this.inputView = inputView;
    }

}
