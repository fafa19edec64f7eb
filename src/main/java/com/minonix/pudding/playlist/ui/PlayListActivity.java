package com.minonix.pudding.playlist.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of content ("EXTRA_DATA", a HomePageCenterData) shown by PlayListFragment: rows
 * play or stop on the robot, a sub-category opens in a new screen of this kind.
 */
public class PlayListActivity extends BaseActivity implements
        PlayListFragment.OnPlayListFragmentInteractionListener {

    public static final String EXTRA_DATA = "EXTRA_DATA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomePageCenterData data = getIntent().getParcelableExtra(EXTRA_DATA);
        if (data == null) {
            finish();
            return;
        }
        setContentView(R.layout.act_play_list);
        initTitleBar(data.getTitle());

        FrameLayout container = (FrameLayout) findViewById(R.id.fl_play_list);
        PlayListFragment fragment = PlayListFragment.newInstance(asCategory(data), true);
        fragment.setOnPlayListFragmentInteractionListener(this);
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
    }

    private void initTitleBar(String text) {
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
        title.setText(text);
    }

    /**
     * A single resource ("leaf") is shown as a list holding just itself, so it can be played here.
     */
    private HomePageCenterData asCategory(HomePageCenterData data) {
        if (!HomePageCenterData.ACT_LEAF.equalsIgnoreCase(data.getAct())) {
            return data;
        }
        HomePageCenterData category = new HomePageCenterData();
        category.setId(data.getPid());
        category.setTitle(data.getTitle());
        category.setAct(HomePageCenterData.ACT_CATE);
        List<HomePageCenterData> childs = new ArrayList<>();
        childs.add(data);
        category.setChilds(childs);
        return category;
    }

    @Override
    public void onPlayListFramentItemClick(HomePageCenterData data) {
        IntentUtil.startPlayListActivity(this, data);
    }

    /**
     * The total count bar of the list leads back.
     */
    @Override
    public void onBackBeforeFreament() {
        finish();
    }
}
