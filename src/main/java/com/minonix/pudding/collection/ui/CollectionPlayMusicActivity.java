/*
 * Shows the user's collected music on two pages of a MyViewPage, single tracks and albums, each a
 * CollectionPlayMusicFragment, under a tab header with a count label per tab. Tapping a tab header
 * switches the page and recolours both tabs. Each fragment reports its total back through
 * OnTotalCountInterface, which fills the count labels. A local broadcast with
 * ACTION_REFRESH_COLLECTION_STATUS makes both fragments redraw their current rows. Coming back to
 * the activity after a pause makes both reload from page one, and the receiver lives from onCreate
 * to onDestroy.
 */
package com.minonix.pudding.collection.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.activity.PuddingHistoryActivity;
import com.minonix.pudding.adapter.FragmentAdapter;
import com.minonix.pudding.silding.IntentUtils;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.view.MyViewPage;

public class CollectionPlayMusicActivity extends BaseActivity implements CollectionPlayMusicFragment.OnTotalCountInterface {
    /**
     * Shared by sendRreshCollectionStatusBroadCast and registerRefreshReceiver; both go through
     * LocalBroadcastManager, so only senders inside this app process reach the receiver.
     */
    public static final String ACTION_REFRESH_COLLECTION_STATUS = "ACTION_REFRESH_COLLECTION_STATUS";
    private TextView singleTab;
    private TextView singleCount;
    private View rightLine;
    private View leftLine;
    private TextView albumTab;
    private TextView albumCount;
    private MyViewPage viewPager;
    private FragmentAdapter adapter;
    /**
     * Set on every pause and cleared on the next resume once the reload has started. The first
     * resume after onCreate therefore does not reload, while each later return from another screen
     * does.
     */
    private boolean needsRefresh;
    private RefreshReceiver refreshReceiver;

    /**
     * Only redraws rows that are already loaded; the full reload from the server happens through
     * refreshFragments on resume.
     */
    class RefreshReceiver extends BroadcastReceiver{
        private RefreshReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            notifyFragmentsDataChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_play_music);
        initViews();
        registerRefreshReceiver();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, CollectionPlayMusicActivity.class);
        IntentUtils.getInstance().startActivity(context, intent, true);
    }

    /**
     * Any screen can call this to make an open instance redraw its lists; with no receiver
     * registered the broadcast simply reaches no one.
     */
    public static void sendRreshCollectionStatusBroadCast(Context context){
        Intent intent = new Intent(ACTION_REFRESH_COLLECTION_STATUS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void initViews() {
        findViewById(R.id.butn_left).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.my_collection));
        ImageView im_right = (ImageView)findViewById(R.id.im_right);
        im_right.setImageResource(R.drawable.english_icon_history);
        im_right.setVisibility(View.VISIBLE);
        im_right.setOnClickListener(clickListener);
        singleTab = (TextView) findViewById(R.id.tv_single_music);
        singleCount = (TextView)findViewById(R.id.tv_single_music_count);
        albumTab = (TextView) findViewById(R.id.tv_album);
        albumCount = (TextView)findViewById(R.id.tv_album_music_count);
        leftLine = findViewById(R.id.line_left);
        rightLine = findViewById(R.id.line_right);
        RelativeLayout rl_single = (RelativeLayout) findViewById(R.id.rl_single);
        rl_single.setOnClickListener(clickListener);
        RelativeLayout rl_album = (RelativeLayout)findViewById(R.id.rl_album);
        rl_album.setOnClickListener(clickListener);
        viewPager = (MyViewPage) findViewById(R.id.viewpage);
        // Both fragments are added before the adapter is set on the pager, so the pager starts
        // with both pages, and setCurrentPage relies on there being exactly two.
        adapter = new FragmentAdapter(getSupportFragmentManager());
        addFragments();
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            refreshFragments();
            needsRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        needsRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    private void registerRefreshReceiver() {
        // The application context is used here and in unregisterRefreshReceiver, so both calls
        // reach the same manager.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplication());
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_COLLECTION_STATUS);
        refreshReceiver = new RefreshReceiver();
        manager.registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        // Null only if onCreate never reached registerRefreshReceiver.
        if (refreshReceiver != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplication());
            manager.unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Casts each page to CollectionPlayMusicFragment, which holds because addFragments adds only
     * that type; refreshData itself returns early for a fragment not attached to an activity.
     */
    private void refreshFragments() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CollectionPlayMusicFragment fragment = (CollectionPlayMusicFragment) adapter.getItem(i);
            fragment.refreshData();
        }
    }

    private void notifyFragmentsDataChanged() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CollectionPlayMusicFragment fragment = (CollectionPlayMusicFragment) adapter.getItem(i);
            fragment.notifyDataSetchange();
        }
    }

    private void addFragments(){
        adapter.addFragment(CollectionPlayMusicFragment.newInstance(CollectionPlayMusicFragment.TYPE_SINGLE_MUSIC));
        adapter.addFragment(CollectionPlayMusicFragment.newInstance(CollectionPlayMusicFragment.TYPE_ALBUM));
    }

    /**
     * The tab whose layout id is passed gets the selected colour on its label, count and
     * underline; the other tab gets the normal text colour and R.color.translate on its underline.
     * Any other id leaves both tabs unselected.
     */
    private void updateTabColors(int tabId) {
        int color = getResources().getColor(R.color.collection_selected_color);
        int normalColor = getResources().getColor(R.color.collection_text_normal_color);
        int lineColor = getResources().getColor(R.color.translate);

        singleTab.setTextColor(tabId == R.id.rl_single ? color : normalColor);
        albumTab.setTextColor(tabId == R.id.rl_album ? color : normalColor);

        // Counts copy the colour just given to their tab label, so label and count always match.
        singleCount.setTextColor(singleTab.getCurrentTextColor());
        albumCount.setTextColor(albumTab.getCurrentTextColor());
        leftLine.setBackgroundColor(tabId == R.id.rl_single ? color : lineColor);
        rightLine.setBackgroundColor(tabId == R.id.rl_album ? color : lineColor);
    }
    private void setCurrentPage(int i) {
        // Switching is skipped until both pages exist.
        if(adapter.getCount() == 2) {
            viewPager.setCurrentItem(i);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.butn_left:
                    finish();
                    break;
                case R.id.rl_single:
                    setCurrentPage(0);
                    updateTabColors(view.getId());
                    EventAgent.onEvent("115");
                    break;
                case R.id.rl_album:
                    updateTabColors(view.getId());
                    setCurrentPage(1);
                    EventAgent.onEvent("116");
                    break;
                case R.id.im_right:
                    PuddingHistoryActivity.lauch(CollectionPlayMusicActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSingle(int count) {
        // The text comes from a format string taking the count, and the label is hidden at zero,
        // so an empty tab shows no count.
        singleCount.setText(getString(R.string.collection_total_count, count));
        singleCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAlbum(int count) {
        albumCount.setText(getString(R.string.collection_total_count, count));
        albumCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }
}
