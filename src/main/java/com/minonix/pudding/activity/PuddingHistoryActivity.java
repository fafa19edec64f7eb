package com.minonix.pudding.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.adapter.PuddingHistoryAdapter;
import com.minonix.pudding.collection.ui.CollectionPlayMusicModel;
import com.minonix.pudding.collection.ui.CollectionSimpleListener;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.home.model.PuddingHistoryModel;
import com.minonix.pudding.model.CollectionPlayAddRsp;
import com.minonix.pudding.model.PuddingHistoryReq;
import com.minonix.pudding.model.PuddingHistoryRsp;
import com.minonix.pudding.model.PuddingHistoryRsp.PuddingHistory;
import com.minonix.pudding.model.data.CollectionResourceReq;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.silding.IntentUtils;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * What the robot played lately (from "My collection"). Tapping a row opens its play page, the star
 * collects or un-collects it, a long press deletes it from the history.
 */
public class PuddingHistoryActivity extends BaseActivity implements
        PuddingHistoryModel.OnPuddingHistoryListener {

    private PuddingHistoryModel historyModel;
    private PuddingHistoryAdapter adapter;
    private TextView emptyText;

    public static void lauch(Context context) {
        Intent intent = new Intent(context, PuddingHistoryActivity.class);
        IntentUtils.getInstance().startActivity(context, intent, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pudding_history);
        initTitleBar();
        historyModel = new PuddingHistoryModel(this);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new PuddingHistoryAdapter(this);
        adapter.setActivityCallBack(new PuddingHistoryAdapter.ActivityCallBack() {
            @Override
            public void onCollection(PuddingHistory history) {
                toggleCollection(history);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PuddingHistory history = (PuddingHistory) adapter.getItem(position);
                IntentUtil.startPlayPageActivity(PuddingHistoryActivity.this, toCenterData(history), null, false);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete((PuddingHistory) adapter.getItem(position));
                return true;
            }
        });
        loadHistory();
    }

    private void initTitleBar() {
        ImageView backButton = (ImageView) findViewById(R.id.butn_left);
        backButton.setImageResource(R.drawable.sel_butn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_pudding_history);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The playing mark may have changed on the play page.
        adapter.notifyDataSetChanged();
    }

    private void loadHistory() {
        PuddingHistoryReq req = new PuddingHistoryReq();
        req.setMainctl(AccountUtil.getCurrentMasterId());
        historyModel.getPuddingHistory(req);
    }

    private HomePageCenterData toCenterData(PuddingHistory history) {
        HomePageCenterData data = new HomePageCenterData();
        data.setAct(HomePageCenterData.ACT_LEAF);
        data.setId(history.getResId());
        data.setPid(history.getAlbumId());
        data.setTitle(history.getName());
        data.setThumb(history.getAlbumImage());
        data.setFavoriteId(history.getFid());
        return data;
    }

    private void confirmDelete(final PuddingHistory history) {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(R.string.delete_pudding_history_confirm);
        dialog.setCancel(R.string.butn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setConfirm(R.string.butn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                historyModel.deletePuddingHistory(history);
            }
        });
        dialog.show();
    }

    /**
     * Collected rows are un-collected by their collection id; others are collected as resource
     * resId of album albumId. The row's star follows the server's answer.
     */
    private void toggleCollection(final PuddingHistory history) {
        final HomePageCenterData data = toCenterData(history);
        CollectionPlayMusicModel collectionModel = new CollectionPlayMusicModel(new CollectionSimpleListener() {
            @Override
            public void onAddCollectionSuccess(List<CollectionResourceReq> resources, CollectionPlayAddRsp response) {
                data.setFavoriteId(CollectionPlayMusicModel.getCollectionFromAddCollectionRsp(data.getId(), response));
                adapter.updateItem(data);
            }

            @Override
            public void onDeleteCollectioSuccess(List<Integer> ids) {
                data.setFavoriteId(0);
                adapter.updateItem(data);
            }
        });
        if (history.isFavoride()) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(history.getFid());
            collectionModel.deleteCollection(ids);
        } else {
            ArrayList<CollectionResourceReq> resources = new ArrayList<>();
            resources.add(new CollectionResourceReq(history.getAlbumId(), history.getResId()));
            collectionModel.addCollection(resources);
        }
    }

    @Override
    public void onHistorySuccess(PuddingHistoryRsp response) {
        List<PuddingHistory> list = response == null ? null : response.getData();
        adapter.setItems(list == null ? new ArrayList<PuddingHistory>() : list);
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHistoryFailed(VolleyError error) {
        Toaster.show(VolleyErrorHelper.getMessage(GlobalApplication.mApp, error,
                getString(R.string.get_pudding_history_failed)));
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDeleteHistorySuccess(JuanRspData response, PuddingHistory history) {
        adapter.removeItem(history);
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDeleteHistoryFailed(VolleyError error) {
        // PuddingHistoryModel already shows the failure toast.
    }
}
