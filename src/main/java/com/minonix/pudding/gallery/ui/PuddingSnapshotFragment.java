/*
 * Builds a date-grouped picture grid from the entities held by the MinonixGalleryHepler singleton
 * and keeps it in step through local broadcasts. onCreateView binds the views, builds the list
 * once from whatever entities the helper already holds, then asks the helper to load all entities.
 * The list is rebuilt only in refreshData, which the LOCAL refresh broadcast triggers, while the
 * MINONIX refresh action starts another load. dataLoaded marks a load that has started but has not
 * yet been followed by a rebuild, and the progress dialog is shown for it while the page is
 * visible. Most PuddingGalleryInterface calls are passed to the adapter, and deletion removes
 * files through the helper and then reloads.
 */
package com.minonix.pudding.gallery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.gallery.adapter.PuddingGalleryAdapter;
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.gallery.helper.MinonixGalleryHepler;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the gallery entities held by MinonixGalleryHepler as a 4-column grid. A full-row date header
 * (type 0) comes before each run of pictures (type 1) that share a date title.
 */
public class PuddingSnapshotFragment extends Fragment implements PuddingGalleryInterface {
    public static final String TAG = "PuddingSnapshotFragment";
    private RecyclerView recyclerView;
    private PuddingGalleryAdapter adapter;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private ProgressView progressView;
    private List<MinonixImageEntity> dataList = new ArrayList<MinonixImageEntity>();
    private RefreshReceiver refreshReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cached from setUserVisibleHint so loadData can decide whether to show the dialog; it starts
     * false, so a load begun before the first hint shows none.
     */
    private boolean isVisibleToUser = false;
    /**
     * True from loadData until the next refreshData, so setUserVisibleHint can show the dialog for
     * a load that is still pending when the page becomes visible.
     */
    private boolean dataLoaded = false;
    public static PuddingSnapshotFragment newInstance() {
        PuddingSnapshotFragment fragment = new PuddingSnapshotFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist before registerReceiver runs, because the receiver is registered
        // only when the manager is non-null.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_snapshot_gallery, container, false);
        initViews(rootView);
        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        MLog.logi(TAG, "isVisibleToUser:" + isVisibleToUser);
        if (isVisibleToUser && dataLoaded) {
            showProgress();
        }
    }
    private void initViews(View rootView) {
        bindEmptyViews(rootView);
        // loadData runs after initRecyclerView, whose refreshData clears dataLoaded and hides the
        // dialog; the reverse order would reset the flag that this load sets.
        loadData();
    }
    private void bindEmptyViews(View rootView) {
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        initRecyclerView(rootView);
    }
    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        // The span count, the full-row spans returned below and the index % in refreshData are all
        // COLUMNS_COUNT.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS_COUNT));
        ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                // While the adapter is empty or has no data list, every position gets a span of 0.
                if(adapter.getItemCount() == 0 || adapter.getData() == null){
                    return 0;
                }
                int type = adapter.getData().get(position).getType();
                // 日期标题占满一行，图片占一格
                switch (type){
                    case 0:
                        return COLUMNS_COUNT;
                    case 1:
                        return 1;
                    default:
                        return COLUMNS_COUNT;
                }
            }
        });
        // refreshData needs recyclerView assigned because it attaches the adapter there, and the
        // decoration added next reads adapter.getData(), so it depends on the adapter created in
        // this call.
        refreshData();
        recyclerView.addItemDecoration(new SpacesItemDecoration());
    }

    private void loadData(){
        if(isVisibleToUser) {
            showProgress();
        }
        dataLoaded = true;
        MinonixGalleryHepler.getInstance().loadAllMinonixImageEntity();
    }
    private void refreshData(){
        dataList.clear();
        dataLoaded = false;
        hideProgress();
        // Worked example: date titles A,A,A,A,A,B give header(A), pictures with index 0,1,2,3,0,
        // header(B), then a picture with index 0; each header copies the time of the first entity
        // in its run. An entity whose date title is empty or null starts a new header every time,
        // because isEmpty(timeTag) stays true.
        String timeTag = null;
        int index = 0;
        for(MinonixImageEntity entity : MinonixGalleryHepler.getInstance().getMinonixImageEntitys()){
            if(TextUtils.isEmpty(timeTag) || !timeTag.equals(entity.getDateTitle())){
                timeTag = entity.getDateTitle();
                MinonixImageEntity tempEntity = new MinonixImageEntity();
                tempEntity.setType(0);
                tempEntity.setTime(entity.getTime());
                dataList.add(tempEntity);
                index = 0;
            }
            // The helper's own entities are changed in place here, not copies of them.
            entity.setCategory(1);
            entity.setType(1);
            // The column within its date group; SpacesItemDecoration reads it to give column
            // INDEX_RIGHT its right margin.
            entity.setIndex(index % COLUMNS_COUNT);
            dataList.add(entity);
            index ++;
        }
        // The first call creates the adapter and wires the check listener; later calls reuse it
        // and reattach it only if the RecyclerView holds a different adapter.
        if(adapter == null) {
            adapter = new PuddingGalleryAdapter(getActivity());
            adapter.setOnCheckChangeListener(new PuddingGalleryAdapter.OnCheckChangeListener() {
                @Override
                public void onChang(boolean allSelect) {
                    // The field is read when the adapter reports a change, so a listener set after
                    // the adapter was created is still used.
                    if(checkChangeListener != null) {
                        checkChangeListener.onChang(allSelect);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            // The adapter receives the same dataList instance that is cleared and refilled on
            // every rebuild.
            adapter.setData(dataList);
        } else{
            if(recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }

        // With no entities there are no headers either, so an empty list also ends edit mode in
        // the host activity.
        if(dataList == null || dataList.size() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
            if(getActivity() != null && getActivity() instanceof PuddingGalleryActivity){
                ((PuddingGalleryActivity)getActivity()).cancelEdit();
            }
        } else{
            emptyLayout.setVisibility(View.GONE);
        }
    }
    private void registerReceiver(){
        //取消之前可能注册的监听事件
        unregisterReceiver();
        //注册监听事件
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_REFRESH_MINONIX_GALLERY_DATA");
        intentFilter.addAction("BROADCAST_REFRESH_LOCAL_GALLERY_DATA");
        // When the manager is null the receiver object is still created but never registered.
        if(broadcastManager != null) {
            broadcastManager.registerReceiver(refreshReceiver, intentFilter);
        }
    }
    private void unregisterReceiver(){
        if(broadcastManager != null && refreshReceiver != null){
            broadcastManager.unregisterReceiver(refreshReceiver);
            // Nulling the field makes a repeated call a no-op.
            refreshReceiver = null;
        }
    }

    final class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The LOCAL action redraws from entities already loaded. The MINONIX action starts a new
            // load.
            if(TextUtils.equals("BROADCAST_REFRESH_LOCAL_GALLERY_DATA", intent.getAction())){
                refreshData();
            } else if(TextUtils.equals("BROADCAST_REFRESH_MINONIX_GALLERY_DATA", intent.getAction())){
                loadData();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        // Clearing the singleton's entities means a fragment created afterwards shows an empty
        // grid on its first refreshData.
        MinonixGalleryHepler.getInstance().clearMinonixImageEntitys();
    }

    private void deleteEntities(List<MinonixImageEntity> list){
        for (MinonixImageEntity entity : list) {
            String imagePath = entity.getImagePath();
            if (TextUtils.isEmpty(imagePath)) continue;
            if (entity.isVideo()) {
                String videoPath = MinonixGalleryHepler.getInstance().getVideoPath(imagePath);
                MLog.logi(TAG, "-----videoPath:" + videoPath + "     imagePath:" + imagePath);
                if (!TextUtils.isEmpty(videoPath)) {
                    // A video's gallery entry is removed only after its video file is deleted; an
                    // empty video path or a failed delete keeps the entry.
                    if (FileUtil.deleteFile(new File(videoPath))) {
                        MinonixGalleryHepler.getInstance().deleteGalleryPic(imagePath);
                    }
                }
            } else {
                MinonixGalleryHepler.getInstance().deleteGalleryPic(imagePath);
            }
        }
        // loadData reloads the helper's entities and may show the dialog; resetAfterDelete then
        // clears the checked items and turns the delete button off.
        loadData();
        resetAfterDelete();
    }

    private void resetAfterDelete(){
        if(getActivity() != null && getActivity() instanceof PuddingGalleryActivity){
            ((PuddingGalleryActivity)getActivity()).changeDelBtnState(false);
        }
        adapter.cancelCheckItem();
        adapter.notifyDataSetChanged();
    }

    private void showProgress() {
        // At most one dialog exists; calls while it is showing do nothing, and hideProgress nulls
        // the field so the next call creates a fresh dialog.
        if (progressView == null) {
            progressView = new ProgressView(getActivity(), getString(R.string.deleteing));
            progressView.show();
        }
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.hide();
            progressView = null;
        }
    }

    @Override
    public void deleteMsg() {
        // This and the other interface methods do nothing until refreshData has created the
        // adapter during onCreateView.
        if(adapter != null){
            deleteEntities(adapter.getMsgDataList());
        }
    }

    @Override
    public void selectAll() {
        if(adapter != null){
            adapter.selectAll();
        }
    }

    @Override
    public boolean isSelectAll() {
        if(adapter != null){
           return adapter.isSelectAll();
        }
        // Before the adapter exists nothing counts as selected.
        return false;
    }

    @Override
    public void setEditMode(boolean isEditMode) {
        if(adapter != null){
            adapter.setEditMode(isEditMode);
        }
    }

    @Override
    public void clearDataList() {
        if(adapter != null){
            adapter.clearDataList();
        }
    }

    @Override
    public void setOnCheckChangeListener(PuddingGalleryAdapter.OnCheckChangeListener listener) {
        checkChangeListener = listener;
    }

    private PuddingGalleryAdapter.OnCheckChangeListener checkChangeListener;
    /**
     * index % COLUMNS_COUNT ranges over 0 to 3, so INDEX_RIGHT is the last column.
     */
    public static final int INDEX_LEFT = 0;
    public static final int INDEX_RIGHT = 3;
    public static  final  int COLUMNS_COUNT = 4;
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * 2 dp converted to pixels once per decoration instance.
         */
        int itemSpacing = Util.dip2px(GlobalApplication.mApp, 2f);
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Adapter positions map straight into the adapter's data list, in the same order as
            // dataList.
            MinonixImageEntity entity = adapter.getData().get(parent.getChildAdapterPosition(view));
            // Headers get no offsets. With an itemSpacing of 5 px, top and bottom each get 2 px,
            // so rows are 4 px apart; columns 0 to 2 get only a left gap, and column 3 also gets a
            // right gap so the row has spacing at both edges.
            if(entity.getType() == 1 ){
                if(entity.getIndex() != INDEX_RIGHT){
                    outRect.left = itemSpacing;
                    outRect.right = 0;
                    outRect.bottom = itemSpacing / 2;
                    outRect.top = itemSpacing / 2;
                }else{
                    outRect.left = itemSpacing;
                    outRect.right = itemSpacing ;
                    outRect.bottom = itemSpacing / 2;
                    outRect.top = itemSpacing / 2;
                }

            }
        }
    }

}
