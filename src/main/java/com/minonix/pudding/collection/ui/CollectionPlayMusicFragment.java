/*
 * Shows one kind of collected music, single tracks or albums as chosen by the KEY_COLLECTION_TYPE
 * argument, in a swipe-to-delete list with pull-to-refresh and load-more paging. Requests go
 * through CollectionPlayMusicModel, and replies come back through the CollectionSimpleListener
 * field. That listener fills the adapter, caches the rows with CollectionPlayMusicManager and
 * reports the total to the host through OnTotalCountInterface. Building the view first asks the
 * model to upload old data, with retries, and then loads page one; after a request error it falls
 * back to locally stored rows. A system broadcast from the play page removes a track from the
 * single-music list.
 */
package com.minonix.pudding.collection.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.minonix.pudding.R;
import com.minonix.pudding.collection.adapter.CollectionPlayMusicAdapter;
import com.minonix.pudding.collection.dao.CollectionPlayMusicManager;
import com.minonix.pudding.collection.dao.PlayMusicCollection;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.CollectionPlayAddRsp;
import com.minonix.pudding.model.data.CollectionResourceReq;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.swipelist.SwipeMenu;
import com.minonix.pudding.swipelist.SwipeMenuCreator;
import com.minonix.pudding.swipelist.SwipeMenuItem;
import com.minonix.pudding.swipelist.SwipeMenuListView;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CollectionPlayMusicFragment extends Fragment {
    public static final String KEY_COLLECTION_TYPE = "COLLECTION_TYPE";
    public static final int TYPE_SINGLE_MUSIC = 1;
    public static final int TYPE_ALBUM = 2;
    /**
     * Read from the arguments in onCreate; any value other than TYPE_SINGLE_MUSIC or TYPE_ALBUM
     * makes every type switch below do nothing.
     */
    private int type;
    private RelativeLayout emptyLayout;
    private LinearLayout noNetworkLayout;
    private TextView emptyText;
    private RefreshLayout refreshLayout;
    private CollectionPlayMusicAdapter adapter;
    private CollectionPlayMusicModel model;
    /**
     * Rows whose delete request has not been answered yet. This stops a second swipe on the same
     * row from sending another request, and lets a delete reply be matched back to its row.
     */
    private List<PlayMusicCollection> collections;
    private OnTotalCountInterface countListener;
    /**
     * Taken from the server only on page-one replies and then lowered by one per deletion. It can
     * fall below zero, which updateCount clamps when shown.
     */
    private int totalCount;
    /**
     * One-based page of the last request: loadMore raises it, refreshData resets it to 1, and an
     * error during load-more lowers it again.
     */
    private int page = 1;
    /**
     * Set by the first reply or error, so watchLayout shows the spinner only when layout finishes
     * before any data arrives.
     */
    private boolean dataLoaded = false;
    private boolean networkError = false;
    /**
     * Counts failed uploads of old data; 3 means stop, reached either after three failures or
     * after one success.
     */
    private int uploadStep;

    private SwipeMenuListView listView;

    /**
     * The type travels in the arguments bundle, so it survives recreation of the fragment.
     */
    public static Fragment newInstance(int type){
        Fragment fragment = new CollectionPlayMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_COLLECTION_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt(KEY_COLLECTION_TYPE);
        // Registered here and unregistered in onDestroy, so the list reacts to deletions for as
        // long as the fragment exists, not only while it is visible.
        registerReceiver2();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host may not implement the interface, in which case counts are simply not reported.
        if (activity instanceof OnTotalCountInterface) {
            countListener = (OnTotalCountInterface) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_collection_play_music, container, false);
        setupView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver2();
    }

    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only the single-music list reacts, and only once its view has built the adapter.
                if (type == CollectionPlayMusicFragment.TYPE_SINGLE_MUSIC && "action.collection.PlayPageActivity".equals(action) && adapter != null) {
                    checkAttached();
                    HomePageCenterData data = (HomePageCenterData)intent.getParcelableExtra("KEY_COLECTION_DATA");
                    // The count drops only when removeItem returns true, so a broadcast for a
                    // track not among the loaded rows changes nothing.
                    if(adapter.removeItem(data)){
                        totalCount--;
                        updateCount(totalCount);
                    }
                }
            }
        }
    };

    private void registerReceiver2() {
        if(getActivity() != null){
            IntentFilter filter = new IntentFilter();
            filter.addAction("action.collection.PlayPageActivity");
            getActivity().registerReceiver(deleteReceiver, filter);
        }
    }

    private void unregisterReceiver2() {
        if(getActivity() != null) {
            getActivity().unregisterReceiver(deleteReceiver);
        }
    }

    private void setupView(View view) {
        // The model must exist before uploadLocalData and loadData, which both call it; a new
        // model is made each time the page view is rebuilt.
        model = new CollectionPlayMusicModel(listener);
        bindViews(view);
        // The upload is requested before the first page load; uploadStep stops it after three
        // failures or a success.
        uploadLocalData();
        loadData();
    }

    private void bindViews(View view) {
        collections = new ArrayList<PlayMusicCollection>();
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_empty);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.ll_not_network);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe);
        setupRefresh();
        listView = (SwipeMenuListView)view.findViewById(R.id.list);
        adapter = new CollectionPlayMusicAdapter(getActivity());
        setupSwipeMenu();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PlayMusicCollection collection = (PlayMusicCollection) adapter.getItem(i);
                HomePageCenterData data = new HomePageCenterData(collection);
                // A row counts as available only when getAvailable is exactly 1.
                boolean availiable = collection.getAvailable().intValue() == 1;
                // The act picks the target: leaf opens the play page, tag opens the play list, and
                // any other act does nothing.
                if("leaf".equalsIgnoreCase(data.getAct())) {
                    if(availiable) {
                        IntentUtil.startPlayPageActivity(getActivity(), data, collection.getCatetoryName(), true);
                    }else{
                        Toaster.show(getActivity().getString(R.string.music_unavailable));
                    }
                }else if("tag".equalsIgnoreCase(data.getAct())) {
                    if(availiable) {
                        IntentUtil.startPlayListActivity(getActivity(), data, true);
                    }else{
                        Toaster.show(getActivity().getString(R.string.album_unavailable));
                    }
                }
            }
        });
        watchLayout(view);
    }

    private void loadData() {
        switch (type) {
            case TYPE_SINGLE_MUSIC:
                // The empty text is set here as well, but the empty view stays hidden until a
                // reply calls updateEmptyView.
                model.loadSingleMusic(page);
                emptyText.setText(getString(R.string.collection_single_no_data_content));
                break;
            case TYPE_ALBUM:
                model.loadAlbumMusic(page);
                emptyText.setText(getString(R.string.collection_album_no_data_content));
                break;
        }
    }

    private void loadLocalData() {
        // Rows are cleared first, so after an error the list shows only what the local load
        // supplies.
        adapter.clear();
        switch (type) {
            case TYPE_SINGLE_MUSIC :
                model.loadSingleMusicLocal();
                if(isAdded()) {
                    emptyText.setText(getString(R.string.collection_single_no_data_content));
                }
                break;
            case TYPE_ALBUM :
                model.loadAlbumMusicLocal();
                if(isAdded()) {
                    emptyText.setText(getString(R.string.collection_album_no_data_content));
                }
                break;

        }
    }

    /**
     * Returns early when detached; otherwise paging restarts at page one, and the reply replaces
     * the rows unless a load-more is in progress.
     */
    public void refreshData() {
        if(getActivity() == null){
            return;
        }
        page = 1;
        loadData();
    }

    /**
     * Redraws the existing rows without sending a request.
     */
    public void notifyDataSetchange() {
        if(getActivity() == null){
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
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
                loadMore();
            }
        });
    }

    private void watchLayout(final View view) {
        // Runs once, after the first layout pass: it removes itself, then shows the refresh
        // spinner if no reply has arrived yet. The removal method has a different name before API
        // 16, hence the version check.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if(!dataLoaded){
                    refreshLayout.setRefreshing(true);
                }
            }
        });
    }

    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only rows of view type 0 get a delete button; rows of type 1 get no menu.
                switch (menu.getViewType()) {
                    case 0:
                        addDeleteMenuItem(menu);
                        break;
                    case 1:
                        break;
                }
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                PlayMusicCollection playMusicCollection = (PlayMusicCollection) adapter.getItem(position);
                // A row that is already waiting for its delete reply is not sent again.
                if (!collections.contains(playMusicCollection)) {
                    collections.add(playMusicCollection);
                    deleteCollection(playMusicCollection);
                }
                return false;
            }
        });
    }

    private void addDeleteMenuItem(SwipeMenu menu) {
        SwipeMenuItem openItem2 = new SwipeMenuItem(
                getActivity().getApplicationContext());
        openItem2.setBackground(R.drawable.sel_list_handle);
        openItem2.setWidth(getResources().getDimensionPixelSize(R.dimen.item_list_handle_width));
        openItem2.setIcon(R.drawable.icon_history_del);
        openItem2.setTitle(R.string.delete);
        openItem2.setTitleColor(getResources().getColor(R.color.white));
        openItem2.setTitleSize(R.dimen.text_btn_size);
        openItem2.setTitleLeftMargin(getResources().getDimensionPixelSize(R.dimen.item_list_content_left_margin));
        menu.addMenuItem(openItem2);
    }

    private void populateList(List<PlayMusicCollection> collectionBeans) {
        if(getActivity() == null){
            return;
        }
        // isLoading true means this reply answers a load-more, so the rows are appended and
        // canLoad depends on whether the page came back empty. Otherwise the reply replaces the
        // whole list and load-more is enabled again.
        if (refreshLayout.isLoading()) {
            adapter.addAllItems(collectionBeans);
            stopRefreshing();
            updateLoadState(collectionBeans);
        } else {
            adapter.setItems(collectionBeans);
            stopRefreshing();
            refreshLayout.setCanLoad(true);
        }
        // Caches every row now in the adapter under this fragment's type, not just the rows from
        // this page.
        cacheList(adapter.getItems());
        // The count shown is the server total, not the adapter size; for example, a total of 25
        // with ten rows loaded still reports 25.
        updateCount(totalCount);
        updateEmptyView(totalCount);
    }

    private void checkAttached(){
        if(getActivity() == null){

        }
    }
    private void updateLoadState(List<PlayMusicCollection> collectionBeans) {
        if (collectionBeans != null) {
            // An empty page ends paging and tells the user; a null list leaves canLoad as it was.
            if (collectionBeans.size() == 0) {
                Toaster.show(getString(R.string.collection_has_no_more_data));
                refreshLayout.setCanLoad(false);
            } else {
                refreshLayout.setCanLoad(true);
            }
        }
    }
    private void cacheList(List<PlayMusicCollection> cacheAbleList) {
        if (cacheAbleList != null) {
            CollectionPlayMusicManager manager = CollectionPlayMusicManager.getInstance(getActivity());
            switch (type) {
                case TYPE_SINGLE_MUSIC:
                    manager.insertSingleMusic(cacheAbleList);
                    break;
                case TYPE_ALBUM:
                    manager.insertsAlbuMusic(cacheAbleList);
                    break;
            }
        }
    }

    private void updateCount(int count) {
        if (countListener != null) {
            // For example, a total of 0 followed by a delete broadcast gives -1, which is shown as
            // 0, so the activity hides the label.
            if (count < 0) {
                count = 0;
            }
            switch (type) {
                case TYPE_SINGLE_MUSIC:
                    countListener.onSingle(count);
                    break;
                case TYPE_ALBUM:
                    countListener.onAlbum(count);
                    break;
            }
        }
    }

    private void updateEmptyView(int count) {
        // With a network error, the no-network layout takes the place of the empty layout; either
        // one shows only when count is zero or less.
        if (networkError) {
            emptyLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        } else {
            emptyLayout.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
        }
    }

    public void refresh() {
        // A load-more is still running, so the pull gesture is cancelled instead of starting a
        // second request.
        if (refreshLayout.isLoading()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshData();
    }

    private void loadMore() {
        // Loading is marked before the request is sent, so populateList appends the reply.
        refreshLayout.setLoading(true);
        // No last row means the list is empty, so page one is loaded instead of the next page.
        if (adapter.getLastCollection() == null) {
            refreshData();
        } else {
            page += 1;
            loadData();
        }
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
    }

    private CollectionSimpleListener listener = new CollectionSimpleListener() {
        @Override
        public void onSingleMusicList(List<PlayMusicCollection> collectionBeans, int totalCount) {
            checkAttached();
            // Later pages do not overwrite the total, which deletions may already have lowered.
            if (page == 1) {
                CollectionPlayMusicFragment.this.totalCount = totalCount;
            }
            populateList(collectionBeans);
            dataLoaded = true;
            setNetworkError(false);
        }

        @Override
        public void onAlbumMusicList(List<PlayMusicCollection> collectionBeans, int totalCount) {
            checkAttached();
            if (page == 1) {
                CollectionPlayMusicFragment.this.totalCount = totalCount;
            }
            populateList(collectionBeans);
            dataLoaded = true;
            setNetworkError(false);
        }

        @Override
        public void onCollectionsError(VolleyError error) {
            checkAttached();
            // The failed request was a load-more, so page goes back to the last page that loaded;
            // for example, a failure on page 3 returns it to 2, and the next load-more asks for 3
            // again.
            if (refreshLayout.isLoading()) {
                page -= 1;
            }
            if (VolleyErrorHelper.hasNetWorkProborm(error)) {
                setNetworkError(true);
            }else{
                setNetworkError(false);
            }
            // Any error falls back to the stored rows for this type.
            loadLocalData();
            dataLoaded = true;
        }

        @Override
        public void onDeleteCollectioSuccess(List<Integer> ids) {
            checkAttached();
            onItemsDeleted(ids);
        }

        @Override
        public void onDeleteCollectionFailed(List<Integer> ids) {
            checkAttached();
            forgetSelected(ids);
        }

        @Override
        public void onAddCollectionFailed(List<CollectionResourceReq> collectionResourceReqs) {
            checkAttached();
            // Each failure raises uploadStep and retries; the third failure reaches 3 and the
            // retries stop.
            uploadStep ++;
           uploadLocalData();
        }

        @Override
        public void onAddCollectionSuccess(List<CollectionResourceReq> collectionResourceReqs, CollectionPlayAddRsp rsp) {
            checkAttached();
            // A success ends the retries and has the manager delete the old data.
            uploadStep = 3;
            CollectionPlayMusicManager.getInstance(getActivity()).deleteOldData();
        }
    };

    /**
     * Only the first id is used, matched against the rows waiting for a delete reply;
     * deleteCollection always sends a one-element list. Returns null when the list is empty or no
     * waiting row matches.
     */
    private PlayMusicCollection findByFavoriteIds(List<Integer> ids) {
        if (ids.size() > 0) {
            int id = ids.get(0);
            for (PlayMusicCollection bean : collections) {
                if (bean.getFavoriteid().intValue() == id) {
                    return bean;
                }
            }
        }
        return null;
    }

    private void onItemsDeleted(List<Integer> ids) {
        PlayMusicCollection bean = findByFavoriteIds(ids);
        // Removes the row, drops it from the waiting list and lowers the total by one. If the list
        // is now empty, page one is reloaded, which can bring in rows from later pages.
        adapter.removeItem(bean);
        forgetSelected(ids);
        updateCount(--totalCount);
        updateEmptyView(totalCount);
        if(adapter.getCount() == 0){
            refreshData();
        }
    }

    /**
     * After a failed delete the row leaves the waiting list, so swiping it again sends a new
     * request.
     */
    private void forgetSelected(List<Integer> ids) {
        PlayMusicCollection bean = findByFavoriteIds(ids);
        if (bean != null && collections.contains(bean)) {
            collections.remove(bean);
        }
    }

    private void deleteCollection(PlayMusicCollection playMusicCollection) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(playMusicCollection.getFavoriteid());
        model.deleteCollection(ids);
    }

    public interface OnTotalCountInterface {
        void onSingle(int count);
        void onAlbum(int count);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops count callbacks to the detached host and forgets deletes that are still waiting
        // for a reply.
        countListener = null;
        collections.clear();
    }
    private void setNetworkError(boolean error){
        networkError = error;
    }
    private void uploadLocalData(){
        // Values below 3 mean there has been neither a success nor three failures yet.
        if(uploadStep < 3){
            model.uploadOldData();
        }
    }
}
