package com.minonix.pudding.playlist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.collection.ui.CollectionPlayMusicModel;
import com.minonix.pudding.collection.ui.CollectionSimpleListener;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.CollectionPlayAddRsp;
import com.minonix.pudding.model.data.CollectionResourceReq;
import com.minonix.pudding.playlist.util.PlayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The player page of one resource ("EXTRA_DATA") on the robot: its name, whether the robot plays
 * it, a play/stop button and a collect star. "EXTRA_PARENT_NAME" is the title (the album or
 * category), "EXTRA_PLAY_ACT" the act sent with a play (0 list, 8 collection, 11 children history,
 * 12 interactive story), and with "EXTRA_AUTO_PLAY" the resource starts playing when the page
 * opens; otherwise the page only asks the robot what it plays.
 */
public class PlayPageActivity extends BaseActivity implements View.OnClickListener,
        PlayModel.OnPlayInterface {

    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_PARENT_NAME = "EXTRA_PARENT_NAME";
    public static final String EXTRA_PLAY_ACT = "EXTRA_PLAY_ACT";
    public static final String EXTRA_AUTO_PLAY = "EXTRA_AUTO_PLAY";

    /**
     * Sent when the resource is un-collected here, so the collection list drops it.
     */
    public static final String ACTION_COLLECTION_DELETED = "action.collection.PlayPageActivity";

    private HomePageCenterData data;
    private int playAct;
    private PlayModel playModel;
    private CollectionPlayMusicModel collectionModel;
    private ProgressView progressView;

    private TextView stateText;
    private TextView playButton;
    private ImageView collectButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        data = intent.getParcelableExtra(EXTRA_DATA);
        if (data == null) {
            finish();
            return;
        }
        playAct = intent.getIntExtra(EXTRA_PLAY_ACT, 0);
        setContentView(R.layout.act_play_page);
        initTitleBar(intent.getStringExtra(EXTRA_PARENT_NAME));
        initViews();

        playModel = new PlayModel(this);
        collectionModel = new CollectionPlayMusicModel(collectionListener);
        showProgress();
        if (intent.getBooleanExtra(EXTRA_AUTO_PLAY, false)) {
            playModel.playResource(data, playAct, false);
        } else {
            playModel.refreshMasterStatus();
        }
    }

    private void initTitleBar(String parentName) {
        ImageView backButton = (ImageView) findViewById(R.id.butn_left);
        backButton.setImageResource(R.drawable.sel_butn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        if (TextUtils.isEmpty(parentName)) {
            title.setText(R.string.title_play_page);
        } else {
            title.setText(parentName);
        }
    }

    private void initViews() {
        TextView nameText = (TextView) findViewById(R.id.tv_name);
        nameText.setText(data.getTitle());
        stateText = (TextView) findViewById(R.id.tv_play_state);
        playButton = (TextView) findViewById(R.id.btn_play);
        collectButton = (ImageView) findViewById(R.id.im_collection);
        playButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        updateViews();
    }

    /**
     * The robot plays this page's resource when the cached playing id is its id.
     */
    private boolean isPlaying() {
        return PlayUtil.getPlayingResId() == data.getId();
    }

    private void updateViews() {
        if (isPlaying()) {
            stateText.setText(R.string.play_page_playing);
            playButton.setText(R.string.butn_stop);
        } else {
            stateText.setText(R.string.play_page_stopped);
            playButton.setText(R.string.butn_play);
        }
        collectButton.setSelected(data.isFavorite());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butn_left:
                finish();
                break;
            case R.id.btn_play:
                showProgress();
                if (isPlaying()) {
                    playModel.stopResource(data);
                } else {
                    playModel.playResource(data, playAct, false);
                }
                break;
            case R.id.im_collection:
                toggleCollection();
                break;
        }
    }

    private void toggleCollection() {
        if (data.isFavorite()) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(data.getFavoriteId());
            collectionModel.deleteCollection(ids);
        } else {
            ArrayList<CollectionResourceReq> resources = new ArrayList<>();
            resources.add(new CollectionResourceReq(data.getPid(), data.getId()));
            collectionModel.addCollection(resources);
        }
    }

    private CollectionSimpleListener collectionListener = new CollectionSimpleListener() {
        @Override
        public void onAddCollectionSuccess(List<CollectionResourceReq> resources, CollectionPlayAddRsp response) {
            data.setFavoriteId(CollectionPlayMusicModel.getCollectionFromAddCollectionRsp(data.getId(), response));
            updateViews();
        }

        @Override
        public void onDeleteCollectioSuccess(List<Integer> ids) {
            data.setFavoriteId(0);
            updateViews();
            Intent intent = new Intent(ACTION_COLLECTION_DELETED);
            intent.putExtra("KEY_COLECTION_DATA", data);
            sendBroadcast(intent);
        }
    };

    /**
     * One progress view at a time; the status poll after a play or stop hides it.
     */
    private void showProgress() {
        if (progressView == null) {
            progressView = new ProgressView(this, "");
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
    public void onPlaySuccess() {
    }

    @Override
    public void onPlayFailed(int errorCode) {
        hideProgress();
    }

    @Override
    public void onStopSuccess() {
    }

    @Override
    public void onStopFailed(int errorCode) {
        hideProgress();
    }

    @Override
    public void onStatusPlay(PlayInfoData info) {
        hideProgress();
        updateViews();
    }

    @Override
    public void onStatusStop(PlayInfoData info) {
        hideProgress();
        updateViews();
    }

    @Override
    public void onStatusFailed() {
        hideProgress();
        updateViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgress();
        if (playModel != null) {
            playModel.clear();
        }
    }
}
