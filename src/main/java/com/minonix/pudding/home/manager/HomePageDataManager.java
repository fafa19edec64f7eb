package com.minonix.pudding.home.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.home.entity.HomePageDataRsp;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.lib.voicechange.VoiceChangeManager;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页中央数据管理: the tree of home grid entries (HomePageCenterData with childs) of the current
 * master. The tree of each master is kept as JSON in the preferences under
 * getHomepageSharePreKey(masterId); loading it fills the root list and sends
 * BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA so the home page rebuilds its pages. The tree is then
 * asked from the server; a changed one is stored and loaded again.
 */
public class HomePageDataManager {

    private static final String TAG = "HomePageDataManager";
    private static final String BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA =
            "BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA";
    private static final String SP_KEY_HOMEPAGE_PREFIX = "SP_KEY_HOMEPAGE_CENTER_DATA_";

    /** Height in px of the home grid area; 0 until the home page has measured it. */
    public static int HOMEPAGE_CONTENT_HEIGHT_PX = 0;
    /** Height in px of one grid row. */
    public static int HOMEPAGE_ONE_LINE_HEIGHT_PX = 0;
    /** Grid entries per page: 9 (three rows), or 6 when three rows do not fit. */
    public static int HOMEPAGE_PAGE_COUNT = 9;

    private static HomePageDataManager instance;

    private final Gson gson = new Gson();
    private List<HomePageCenterData> rootDatas = new ArrayList<HomePageCenterData>();

    private HomePageDataManager() {
        HOMEPAGE_ONE_LINE_HEIGHT_PX = Util.dip2pxInt(100);
    }

    public static synchronized HomePageDataManager getInstance() {
        if (instance == null) {
            instance = new HomePageDataManager();
        }
        return instance;
    }

    /**
     * Preferences key of the stored tree of one master (cleared when the master is deleted).
     */
    public String getHomepageSharePreKey(String masterId) {
        return SP_KEY_HOMEPAGE_PREFIX + masterId;
    }

    /**
     * Loads the current master's stored tree into the root list and tells the home page to
     * refresh, then fetches the tree from the server.
     */
    public void loadAllHomePageCenterData() {
        rootDatas = loadAllHomePageCenterDatasFromFile(null);
        MLog.logi(TAG, "loadAllHomePageCenterData size:" + rootDatas.size());
        GlobalApplication.mApp.sendBroadcast(new Intent(BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA));
        loadAllHomePageCenterDataFromNet(AccountUtil.getCurrentMasterId());
    }

    /**
     * Stores the master's tree from the server; when it differs from the stored one and the
     * master is still the current one, loads it and tells the home page to refresh. Errors keep
     * the stored tree.
     */
    private void loadAllHomePageCenterDataFromNet(final String masterId) {
        if (TextUtils.isEmpty(masterId)) {
            return;
        }
        JuanReqData req = new JuanReqData();
        req.setMainctl(masterId);
        ApiHelper.getInstance().getHomePageData(req, TAG, new Response.Listener<HomePageDataRsp>() {
            @Override
            public void onResponse(HomePageDataRsp response) {
                if (response.getData() == null) {
                    return;
                }
                String json = gson.toJson(response.getData());
                String key = getHomepageSharePreKey(masterId);
                if (json.equals(SharedPreferencesUtil.getStringValue(key, null))) {
                    return;
                }
                SharedPreferencesUtil.setStringValue(key, json);
                if (masterId.equals(AccountUtil.getCurrentMasterId())) {
                    rootDatas = loadAllHomePageCenterDatasFromFile(masterId);
                    GlobalApplication.mApp.sendBroadcast(new Intent(BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.loge(TAG, "home page data of " + masterId + ": " + error);
            }
        });
    }

    /**
     * Reads the stored tree of a master (null: the current master).
     *
     * @return its root entries; empty when nothing is stored or it cannot be read
     */
    public List<HomePageCenterData> loadAllHomePageCenterDatasFromFile(String masterId) {
        if (masterId == null) {
            masterId = AccountUtil.getCurrentMasterId();
        }
        List<HomePageCenterData> datas = null;
        String json = SharedPreferencesUtil.getStringValue(getHomepageSharePreKey(masterId), null);
        if (!TextUtils.isEmpty(json)) {
            try {
                datas = gson.fromJson(json, new TypeToken<List<HomePageCenterData>>() {
                }.getType());
            } catch (Exception e) {
                MLog.loge(TAG, "bad home page data of " + masterId + ": " + e);
            }
        }
        return datas == null ? new ArrayList<HomePageCenterData>() : datas;
    }

    /**
     * The root entries last loaded (never null).
     */
    public List<HomePageCenterData> getRootHomePageCenterDatas() {
        return rootDatas;
    }

    /**
     * @return the entry with this id anywhere in the loaded tree, or null
     */
    public HomePageCenterData getHomePageCenterDataFromCategoryId(int categoryId) {
        return find(rootDatas, categoryId);
    }

    /**
     * Deletes the recorded and voice-changed sound files left from earlier sessions.
     */
    public void clearAllChangeVoiceFile() {
        new VoiceChangeManager().clearAllVoiceFile();
    }

    private HomePageCenterData find(List<HomePageCenterData> datas, int id) {
        if (datas == null) {
            return null;
        }
        for (HomePageCenterData data : datas) {
            if (data.getId() == id) {
                return data;
            }
            HomePageCenterData child = find(data.getChilds(), id);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
