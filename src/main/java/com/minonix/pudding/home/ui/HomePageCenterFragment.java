/*
 * Shows one page of the home-screen grid: it takes the shared center-data list, keeps the slice
 * for the page given by the EXTRA_PAGEINDEX argument, binds that slice to a GridView and handles
 * taps according to each item's act string. Tapping a "play" item sends a command through
 * ApiHelper and blocks further play taps. On a reply it shows the item on the hosting
 * HomePageActivity, and five seconds later it refreshes the master status and lifts the block. The
 * local broadcast "BROADCAST_UPDATE_HOMEPAGECENTER_FRAGMENT" makes the grid redraw; its receiver
 * lives from onCreate to onDestroy. The full list is saved with the instance state and restored in
 * onCreate.
 */
package com.minonix.pudding.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.R;
import com.minonix.pudding.activity.AboutMeActivity;
import com.minonix.pudding.activity.MorningCallActivity;
import com.minonix.pudding.activity.NightCallActivity;
import com.minonix.pudding.home.adapter.HomePageCenterAdapter;
import com.minonix.pudding.home.entity.SendHomePageCommand;
import com.minonix.pudding.home.manager.HomePageDataManager;
import com.minonix.pudding.home.manager.HomePageStateManager;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.home.model.StateResult;
import com.minonix.pudding.imageloader.PicLoader;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.newstructure.view.interactivestory.InteractiveStoryListActivity;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.BitmapUtil;
import com.minonix.pudding.util.DialogUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页中央Fragment
 */
public class HomePageCenterFragment extends Fragment{
    public static final String EXTRA_INSTANCESTATE_DATAS = "EXTRA_INSTANCESTATE_DATAS";
    public static final String EXTRA_PAGEINDEX = "EXTRA_PAGEINDEX";
    private LocalBroadcastManager localBroadcastManager;
    private UpdateReceiver updateReceiver;
    //0开始
    private int pageIndex;
    private GridView gridView;
    private HomePageCenterAdapter adapter;
    //所有的数据
    private List<HomePageCenterData> dataList = new ArrayList<>();
    //本页的数据源
    private List<HomePageCenterData> pageDataList = new ArrayList<>();

    //判断当前是否在播放中和同步播放状态中
    private boolean playLocked = false;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Message
     * 0 is queued by showHomePageState five seconds after a play command succeeds; handling it
     * re-syncs the master status with the current home state and clears playLocked so another play
     * item can be tapped.
     */
    private Handler delayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                HomePageStateManager.getInstance().refreshMasterStatus(HomePageStateManager.getInstance().getCurrentHomePageState());
                playLocked = false;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored list only stays in use while the data manager has nothing, because
            // loadPageData replaces dataList whenever the manager returns a non-empty list.
            dataList = savedInstanceState.getParcelableArrayList(EXTRA_INSTANCESTATE_DATAS);
            if (dataList != null) {
                MLog.logd("HomePageCenterFragment","onCreate  mHomePageCenterDatas size:"+dataList.size());
            }
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt yields 0 when the key is missing, so a fragment created with arguments but no
            // index shows the first page.
            pageIndex = bundle.getInt(EXTRA_PAGEINDEX);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Registering here rather than in onCreateView keeps one receiver for the fragment's whole
        // life; onDestroy removes it.
        registerUpdateReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.act_homepage_center,container,false);
        setupViews(rootView,inflater);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.logd("HomePageCenterFragment","onResume  mHomePageCenterDatas size:"+dataList.size());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MLog.logd("HomePageCenterFragment","onSaveInstanceState  mHomePageCenterDatas size:"+dataList.size());
        // Only the full list is saved; the page slice is rebuilt in onCreateView from it and from
        // pageIndex, which comes back with the fragment's arguments.
        outState.putParcelableArrayList(EXTRA_INSTANCESTATE_DATAS, (ArrayList<? extends Parcelable>) dataList);
    }

    private void setupViews(View rootView,LayoutInflater inflater) {
        gridView = (GridView) rootView.findViewById(R.id.homepage_center_gv);
        adapter = new HomePageCenterAdapter(getActivity());
        // loadPageData returns pageDataList itself, and the click listener below looks up the
        // tapped row in that same list by position.
        List<HomePageCenterData> pageData = loadPageData(pageIndex);
        adapter.setData(pageData);
        gridView.setAdapter(adapter);
        MLog.logd("HomePageCenterFragment","HomePageCenterFragment gridView child view count:"+gridView.getCount());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> args = new HashMap<>();
                args.put("index", position + "");
                // The logged index is the position within this page, not within the full list.
                EventAgent.onEvent("74", args);

                HomePageCenterData data = pageDataList.get(position);
                onItemClicked(data);
            }
        });
    }

    /**
     * Fills pageDataList with the items from pageIndex times HOMEPAGE_PAGE_COUNT up to one page
     * later, clamped to the end of dataList. With a page size of 8, page 1 and 11 items: begin 8,
     * end 15 clamped to 10, so items 8, 9 and 10 are returned.
     */
    private List<HomePageCenterData> loadPageData(int pageIndex) {
        List<HomePageCenterData> homePageCenterDatas = HomePageDataManager.getInstance().getRootHomePageCenterDatas();
        MLog.logd("HomePageCenterFragment","getDataByPage  homePageCenterDatas size:"+(homePageCenterDatas == null ? 0 : homePageCenterDatas.size()));
        if (homePageCenterDatas != null && homePageCenterDatas.size() > 0 ) {
            // An empty or null manager list leaves the restored or earlier dataList in place.
            dataList = homePageCenterDatas;
        }
        // Clearing and refilling in place means repeated calls never pile up rows and the adapter
        // keeps pointing at the same list.
        pageDataList.clear();
        int beginIndex = pageIndex * HomePageDataManager.HOMEPAGE_PAGE_COUNT;
        int endIndex = beginIndex + HomePageDataManager.HOMEPAGE_PAGE_COUNT - 1;
        // When beginIndex is already past the end, as with an empty list where endIndex becomes
        // -1, the loop below does not run and the page is empty.
        if (endIndex > dataList.size() - 1) {
            endIndex = dataList.size() - 1;
        }
        MLog.logi("HomePageCenterFragment","getDataByPage beginIndex:"+beginIndex+"   endIndex:"+endIndex);
       for(int i = beginIndex;i<=endIndex;i++) {
           HomePageCenterData homePageCenterData = dataList.get(i);
           pageDataList.add(homePageCenterData);
       }
       return pageDataList;
    }

    /**
     * Dispatches on the act string, ignoring case; any act not listed falls through to a dialog
     * whose positive button opens AboutMeActivity and whose negative button does nothing.
     */
    private void onItemClicked(final HomePageCenterData item) {
        String actstr = item.getAct();
        if ("play".equalsIgnoreCase(actstr)) {
            // The lock covers both the request in flight and the five-second wait before the
            // status refresh, so repeated taps show a too-often toast instead of sending more
            // commands.
            if (playLocked) {
                Toaster.show(R.string.operater_too_offen);
                return;
            }
            playLocked = true;
            // Only ids 8001, 8002 and 8003 log an extra analytics event; every play item still
            // sends the command.
            if (8001 == item.getId()) {
                EventAgent.onEvent("168");
            }else if (8002 == item.getId()) {
                EventAgent.onEvent("169");
            }else if (8003 == item.getId()) {
                EventAgent.onEvent("170");
            }
            // The command carries the item id as actid and the currently selected master id as
            // mainctl.
            SendHomePageCommand sendHomePageCommand = new SendHomePageCommand();
            sendHomePageCommand.setActid(item.getId());
            sendHomePageCommand.setMainctl(AccountUtil.getCurrentMasterId());
            ApiHelper.getInstance().sendHomePageCommand(sendHomePageCommand, new Response.Listener<JuanRspData>() {
                @Override
                public void onResponse(JuanRspData juanRspData) {
                    // A null reply lifts the lock at once without touching the displayed state; a
                    // non-null reply keeps it locked until delayHandler clears it.
                    if (juanRspData == null) {
                        playLocked = false;
                        return;
                    }
                    playLocked = true;
                    showHomePageState(item);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the lock is lifted, and the toast falls back to a message built
                    // from the item title when VolleyErrorHelper has nothing better.
                    playLocked = false;
                    Toaster.show(VolleyErrorHelper.getMessage(getActivity(), error, "播放" + item.getTitle() + "失败！"));
                }
            });
        }else if ("morningcall".equalsIgnoreCase(actstr)) {
            EventAgent.onEvent("152");
            MorningCallActivity.launch(getActivity());
        }else if ("bedtime".equalsIgnoreCase(actstr))  {
            EventAgent.onEvent("159");
            NightCallActivity.launch(getActivity());
        }else if ("inter_story".equalsIgnoreCase(actstr)) {
            EventAgent.onEvent("171");
            InteractiveStoryListActivity.intent(item.getId(), item.getTitle());
        }else if ("cate".equalsIgnoreCase(actstr)
                || "tag".equalsIgnoreCase(actstr)
                || "leaf".equalsIgnoreCase(actstr)
                ) {
            IntentUtil.startPlayListActivity(getActivity(), item);
        }else {
            DialogUtil.showGuideUpdateAppDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AboutMeActivity.launch(getActivity());
                }
            },new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
        }
    }

    /**
     * 显示Activity状态
     *
     * @param item
     */
    private void showHomePageState(HomePageCenterData item) {
        // Replies that arrive while the fragment is detached or hosted elsewhere are dropped here.
        if (getActivity() == null || (! (getActivity() instanceof HomePageActivity))) {
            return;
        }
        HomePageActivity homePageActivity = (HomePageActivity) getActivity();
        StateResult stateResult = new StateResult();
        stateResult.text = item.getTitle();
        String imgUrl = item.getThumb();
        // The thumbnail is used only if PicLoader can supply a bitmap and
        // BitmapUtil.getRoundBitmap returns one; otherwise the state carries just the title.
        Bitmap bitmap = PicLoader.getInstance().getBitmapByUrl(imgUrl);
        if (bitmap != null) {
            bitmap = BitmapUtil.getRoundBitmap(bitmap, 512);
            if (bitmap != null) {
                stateResult.bitmap =  bitmap;
            }
        }
        homePageActivity.onHomePageStateUpdate(stateResult);
        PlayUtil.setPlayingCache("");
        // Removing a pending message first means only one refresh is queued, timed five seconds
        // from the latest successful play.
        if (delayHandler.hasMessages(0)) {
            delayHandler.removeMessages(0);
        }
        delayHandler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    public GridView getGridView() { return gridView; }

    private void registerUpdateReceiver() {
        // Unregistering first keeps a repeated call from leaving an earlier receiver registered.
        unregisterUpdateReceiver();
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_UPDATE_HOMEPAGECENTER_FRAGMENT");
        if (localBroadcastManager != null) {
            localBroadcastManager.registerReceiver(updateReceiver, filter);
        }
    }

    private void unregisterUpdateReceiver() {
        if (localBroadcastManager != null && updateReceiver != null) {
            localBroadcastManager.unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUpdateReceiver();
    }

    final class UpdateReceiver extends BroadcastReceiver {

        private UpdateReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // notifyDataSetChanged redraws the current slice; it does not reload pageDataList from
            // the data manager.
            if (TextUtils.equals("BROADCAST_UPDATE_HOMEPAGECENTER_FRAGMENT", action)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
