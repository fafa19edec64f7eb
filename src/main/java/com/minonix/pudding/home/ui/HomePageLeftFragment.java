/*
 * Fills the home screen's left panel: a ListView of the account's masters, taken from the login
 * data, with an "add master" footer, plus fixed rows for the user center, feedback, about and
 * gallery. Tapping a master makes it current, clears the play caches, asks HomePageActivity to
 * switch master, marks the row and reloads the center data. After 350 ms it shows the content and
 * restarts the network service. A receiver for two master-update actions re-reads the masters; it
 * is registered with each created view and removed in onDestroyView.
 */
package com.minonix.pudding.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.activity.AboutMeActivity;
import com.minonix.pudding.home.adapter.HomePageLeftAdapter;
import com.minonix.pudding.home.manager.HomePageDataManager;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;

import java.util.ArrayList;

/**
 * 首页左侧Fragment
 */
public class HomePageLeftFragment extends Fragment implements View.OnClickListener {

    private ListView listView;
    private View footerView;
    private View addButton; // 添加master
    private View myView;
    private View suggestView;
    private View galleryView;
    private View aboutView;

    private HomePageLeftAdapter adapter;

    private ArrayList<MasterDetail> masters;

    /**
     * Bound to the main looper so the delayed post after a master switch runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.act_homepage_left, container, false);
        initViews(rootView);
        // refreshMasters needs listView, so initViews must run first.
        refreshMasters();
        // Registered once per view; onDestroyView unregisters it, so each registration is paired
        // with one removal.
        registerMasterReceiver();
        return rootView;
    }

    private void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.homepage_left_lv);

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.add_master_footer, null, false);
        // The footer is added before refreshMasters calls setAdapter, since older ListView
        // versions accept footers only before an adapter is set.
        listView.addFooterView(footerView);

        addButton = footerView.findViewById(R.id.homepage_left_add);
        myView = rootView.findViewById(R.id.homepage_left_rl_my);
        suggestView = rootView.findViewById(R.id.homepage_left_rl_suggest);
        aboutView = rootView.findViewById(R.id.homepage_left_rl_about);
        galleryView = rootView.findViewById(R.id.homepage_left_rl_gallery);

        addButton.setOnClickListener(this);
        myView.setOnClickListener(this);
        suggestView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        galleryView.setOnClickListener(this);

        listView.setOnItemClickListener(itemClickListener);
    }

    private void refreshMasters() {
        LoginData loginData = AccountUtil.getLoginData();
        // Without login data, masters keeps whatever it held before, possibly null.
        if (loginData != null) {
            masters = loginData.getMasters();
        }
        // The first call creates and attaches the adapter. Later calls reuse it and push any
        // loaded list, so an empty master list clears the previous rows.
        if (adapter == null) {
            adapter = new HomePageLeftAdapter(getActivity());
            if (masters != null && masters.size() > 0) {
                adapter.setData(masters);
                MLog.logi("HomePageLeftFragment", "homepageleft master name:" + masters.get(0).getName());
            }
            listView.setAdapter(adapter);
        } else {
            if (masters != null) {
                adapter.setData(masters);
                if (masters.size() > 0) {
                    MLog.logi("HomePageLeftFragment", "homepageleft master name:" + masters.get(0).getName());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homepage_left_add:
                EventAgent.onEvent("63");
                // Opens Wi-Fi setup for adding a master, passing the value 1 to
                // IntentUtil.startConfigWifiFirstActivity.
                IntentUtil.startConfigWifiFirstActivity(getActivity(), 1);
                break;
            case R.id.homepage_left_rl_my:
                //个人中心
                EventAgent.onEvent("65");
                IntentUtil.startSettingUserActivity(getActivity());
                break;
            case R.id.homepage_left_rl_suggest:
                //意见反馈
                IntentUtil.showOpinionActivity(getActivity());
                break;
            case R.id.homepage_left_rl_about:
                //关于我们
                AboutMeActivity.launch(getActivity());
                break;
            case R.id.homepage_left_rl_gallery:
                IntentUtil.showPuddingGalleryActivity(getActivity(), "EXTRA_FROM_HOMEPAGELEFT");
                break;

        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions past the end of masters are ignored, such as the footer row when the
            // adapter shows one row per master.
            if (masters == null || masters.size() <= position) {
                return;
            }
            String masterId = masters.get(position).getId();
            // Only a master that AccountUtil still knows by id can be selected; otherwise nothing
            // changes.
            MasterDetail mstDetail = AccountUtil.getMasterById(masterId);
            if (mstDetail == null) {
                return;
            }
            // The current master is stored before the activity checks, so it is saved even when no
            // HomePageActivity is attached.
            AccountUtil.setCurrentMasterId(masterId);
            if (getActivity() == null) {
                return;
            }
            if (getActivity() instanceof HomePageActivity) {
                final HomePageActivity activity = (HomePageActivity) getActivity();
                PlayUtil.setPlayingCache("");
                PlayUtil.setPlayingContentCache("");
                activity.switchMaster(false);
                // 将当前master更新到了左边的listview中
                adapter.setCurrentMasterId(masterId);
                adapter.setData(masters);
                adapter.notifyDataSetChanged();
                // 切换master后重新加载首页中央数据
                HomePageDataManager.getInstance().loadAllHomePageCenterData();
                // The activity is captured as a final local so the delayed runnable uses the
                // instance checked above, not whatever getActivity returns 350 ms later.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.showContent();
                        //切换了Master，重新启动网络服务
                        IntentUtil.startNetworkService(GlobalApplication.mApp);
                    }
                }, 350);
            }
        }
    };

    private final BroadcastReceiver masterUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MLog.logi("HomePageLeftFragment", "mHomePageLeftReceiver onReceive action:" + action);
            // Both actions are compared ignoring case and lead to the same refresh.
            if ("com.minonix.pudding.action.MasterUpdated".equalsIgnoreCase(action)
                    || "com.minonix.pudding.action.receiver.updateMasterDetail".equalsIgnoreCase(action)) {
                // Masters are re-read from the login data each time, and the adapter is updated
                // with the loaded list.
                refreshMasters();
            }
        }
    };


    /**
     * register receiver which can receive master update.
     */
    private void registerMasterReceiver() {
        IntentFilter filter = new IntentFilter("com.minonix.pudding.action.MasterUpdated");
        filter.addAction("com.minonix.pudding.action.receiver.updateMasterDetail");
        // Registered on the activity context rather than LocalBroadcastManager, so it receives
        // broadcasts sent with Context.sendBroadcast.
        getActivity().registerReceiver(masterUpdateReceiver, filter);
    }

    private void unregisterMasterReceiver() {
        // Must use the same activity that registered the receiver; it is called from
        // onDestroyView, matching the registration in onCreateView.
        getActivity().unregisterReceiver(masterUpdateReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMasterReceiver();
    }
}
