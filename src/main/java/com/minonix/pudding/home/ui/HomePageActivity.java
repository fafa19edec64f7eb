/*
 * Runs the home screen: a sliding left menu, a top area with the current master's name and play
 * state, a paged grid of center content with dot indicators, and bottom shortcuts. On creation it
 * binds views, registers one global receiver for refresh, state, master, network, night-mode and
 * moment actions, and loads data through HomePageDataManager and HomePageStateManager. State
 * reports come back through onHomePageStateUpdate, which drives the status text and play/pause
 * button. Playback and volume commands disable their controls until a later update or response
 * re-enables them. Polling tasks run only between onResume and onPause.
 */
package com.minonix.pudding.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseHelper;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.collection.dao.CollectionPlayMusicManager;
import com.minonix.pudding.collection.ui.CollectionPlayMusicActivity;
import com.minonix.pudding.collection.ui.CollectionPlayMusicModel;
import com.minonix.pudding.collection.ui.CollectionSimpleListener;
import com.minonix.pudding.dialog.HomeOperateDialog;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsMomentEntity;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.home.manager.HomePageDataManager;
import com.minonix.pudding.home.manager.HomePageStateManager;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.home.model.StateListData;
import com.minonix.pudding.home.model.StateResult;
import com.minonix.pudding.home.other.HomePageStatePollingQueryTask;
import com.minonix.pudding.home.other.MasterDetailPollingQueryTask;
import com.minonix.pudding.home.slidingmenu.SlidingFragmentActivity;
import com.minonix.pudding.home.slidingmenu.SlidingMenu;
import com.minonix.pudding.home.view.HomePageTopPopupWindow;
import com.minonix.pudding.home.view.MyPopupWindows;
import com.minonix.pudding.model.ChangeVolumeData;
import com.minonix.pudding.model.CollectionPlayAddRsp;
import com.minonix.pudding.model.data.CollectionResourceReq;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.playlist.ui.PlayModel;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.service.CheckUpdateService;
import com.minonix.pudding.service.PollingQueryService;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.BitmapUtil;
import com.minonix.pudding.util.DBUtil;
import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.util.GuideUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NetworkUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.view.HighLight;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *主页
 */
public class HomePageActivity extends SlidingFragmentActivity implements View.OnClickListener {
    private static final String TAG = "HomePageActivity";
    /**
     * Actions matched in mHomePageReceiver; BROADCAST_MAIN_ACTIVITY_FINISH is also sent and
     * received through LocalBroadcastManager by sendFinishBroadcast and FinishReceiver.
     */
    private static final String BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA = "BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA";
    private static final String BROADCAST_STATE_CHANGE_PUSH_INCOMING = "BROADCAST_STATE_CHANGE_PUSH_INCOMING";
    private static final String BROADCAST_UPDATE_MASTERDETAIL = "com.minonix.pudding.action.receiver.updateMasterDetail";
    private static final String BROADCAST_MASTER_UPDATED = "com.minonix.pudding.action.MasterUpdated";
    private static final String BROADCAST_MAIN_ACTIVITY_FINISH = "com.minonix.pudding.action.receiver.finishActivity";
    private static final String BROADCAST_NET_CHANGED = "com.minonix.pudding.action.receiver.netChanged";
    private static final String BROADCAST_TOOGLE = "BROADCAST_HOMEPAGE_TOOGLE";
    private static final String BROADCAST_NIGHT_MODE_UPDATE = "com.minonix.pudding.action.receiver.nightmodeupdate";
    private static final String BROADCAST_MOMENT_UPDATE = "com.minonix.pudding.action.receiver.familydynamics";
    private static final String BROADCAST_GUIDE_SHOWED = "BROADCAST_GUIDE_SHOWED";
    /**
     * Message code for ExitHandler that opens the short window in which a second back press
     * finishes the activity.
     */
    private static final int MSG_WHAT_EXIT_CONFIRM = 1;

    /**
     * Obtained in onCreate only after initHomeData, so sendFinishBroadcast and
     * registerFinishReceiver must not run before that point.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private FinishReceiver mFinishReceiver = null;

    /**
     * New instances are created on every onResume and the same instances are unregistered in
     * onPause.
     */
    private MasterDetailPollingQueryTask mMasterPollingTask;
    private HomePageStatePollingQueryTask mStatePollingTask;

    private GuideUtil mGuideUtil;
    private HighLight mHighLight;

    private HomePageTopPopupWindow mTopPopupWindow;//home顶部状态显示弹框
    private View mPopupAnchor;// 点击home页右上角弹窗时弹窗的参考view

    private HomePageStateManager mHomePageStateManager;

    /**
     * True only for 1500 ms after the first back press; read by onBackPressed and written by
     * ExitHandler.
     */
    private boolean mExitConfirm;
    private ExitHandler mExithandler;
    private PlayModel mPlayModel;
    private CollectionPlayMusicModel mCollectionPlayModel;
    /**
     * Attempts made to upload old collection data; onAddCollectionFailed increments it and
     * onAddCollectionSuccess sets it to 3, which stops further retries in uploadOldCollection.
     */
    private int mUploadCount;

    /** UI相关**/
    private ImageView mPlayPauseButton;
    private ImageView mCollectionMusicIcon;
    // 夜间模式
    private ImageView mNightModeButton;
    private View mCenterContainer; //主页中部内容区（九宫格）
    private ViewPager mCenterViewPager; //中部分页viewPager
    private ImageView mIndexDotView;// 存放圆点的ImageView
    /**
     * One dot per page, rebuilt by initIndicator and indexed by page position in updateIndicator.
     */
    private ImageView[] mIndexDots;// 存放小圆点数组
    private ViewGroup mIndexContainer;

    // 父布局
    private View mBackgroundView;
    // 布丁图片
    private ImageView mPuddingBgImage;

    // 左侧菜单
    private SlidingMenu mSildingMenu;
    /**
     * Reloaded from AccountUtil on every switchMaster call; may be null, which updateMomentDot and
     * notifyStateEntered check for.
     */
    private MasterDetail mCurrentMasterDetail;

    private TextView mMasterName;//摊位的名字
    private ImageView mMasterAvatar;// 摊位的主图片
    private View mClickMasterStatus;// home点击当前信息内容含动效
    private TextView mClickMasterStatusTxt;// 播放或刚添加或暂停等各种状态下的具体文本信息
    private ImageView mClickMasterStatusIcon;// 播放或其它状态下的icon
    private View mBottomLinearLayout1;
    private View mBottomLinearLayout2;
    private View mBottomLinearLayout3;
    /**
     * One HomePageCenterFragment per page, replaced in initCenterContent and served by
     * HomePagerAdapter; showHomeGuide reads entry 0.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    /**
     * Root center items from HomePageDataManager; its size decides the page count in
     * initCenterContent.
     */
    private List<HomePageCenterData> mCacheContentList = new ArrayList<HomePageCenterData>();
    private View mDynamicsDotView;

    private BaseHelper mBaseHelper = new BaseHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The BaseHelper calls are wrapped so a failure there is only printed and does not stop
        // the screen from being created.
        super.onCreate(savedInstanceState);
        MLog.logd(TAG, "----onCreate----");
        try {
            mBaseHelper.addRunningActivity(this);
            mBaseHelper.registerBaseReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layout must be set before setupSlidingMenu and bindViews, and bindViews must run
        // before initHomeData because switchMaster writes into mMasterName.
        setContentView(R.layout.act_homepage);
        setupSlidingMenu();
        bindViews();
        registerReceivers();
        initHomeData();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The local finish broadcast is sent before this instance registers FinishReceiver, so it
        // closes earlier home instances listening locally but not this one.
        sendFinishBroadcast();
        registerFinishReceiver();
        startService(new Intent(this, CheckUpdateService.class));

        // Created before any back press can reach onBackPressed, which posts to it.
        mExithandler = new ExitHandler(this);
        sendBroadcast(new Intent("com.minonix.pudding.action.showHome"));
        //上传旧数据
        uploadOldCollection();
        // 显示操作提示
        showOperateDialog();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MLog.logd(TAG, "----onNewIntent----");

        // With no masters left the user is sent to add one and this activity finishes.
        if (AccountUtil.getMasterCount() == 0) {
            IntentUtil.showPreAddPuddingActivity(this);
            finish();
        }

        if (intent == null) {
            return;
        }

        // 是否需要刷新数据
        boolean needRefresh = intent.getBooleanExtra("EXTRA_NEED_REFRESH", false);
        if (needRefresh) {
            initHomeData();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        MLog.logd(TAG, "----onRestoreInstanceState----");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MLog.logd(TAG, "----onSaveInstanceState----");
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.logd(TAG, "----onResume---- cache size:" + mCacheContentList.size() + " mFragmentList size:"
                + mFragmentList.size());
        MobclickAgent.onResume(this);
        startPollingTasks();
        updateMomentDot();
        updateNightMode();
        mBaseHelper.registerDialogReceiver(this);
        mBaseHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.logd(TAG, "----onPause----");
        MobclickAgent.onPause(this);
        mBaseHelper.unregisterDialogReceiver(this);
        mBaseHelper.onPause();
        stopPollingTasks();
    }

    @Override
    public void onStop() {
        super.onStop();
        MLog.logd(TAG, "----onStop----");

    }

    private void sendFinishBroadcast() {
        Intent it = new Intent(BROADCAST_MAIN_ACTIVITY_FINISH);
        mLocalBroadcastManager.sendBroadcast(it);
    }

    /**
     * 初始化主页资源数据
     */
    private void initHomeData() {
        // The shared state manager is re-initialised with a listener bound to this instance, so
        // state results land in onHomePageStateUpdate of the newest activity.
        mHomePageStateManager = HomePageStateManager.getInstance();
        mHomePageStateManager.init(this, new HomePageStateManager.OnStateUpdateListener() {
            @Override
            public void onStateUpdate(StateResult result) {
                onHomePageStateUpdate(result);
            }
        });
        HomePageDataManager manager = HomePageDataManager.getInstance();
        manager.loadAllHomePageCenterData();

        IntentUtil.startNetworkService(GlobalApplication.mApp, 1020, false);

        IntentUtil.startNetworkService(getApplicationContext());

        // 初始化摊位数据
        switchMaster();

        // 清除所有有变色音效的文件和相关记录信息
        manager.clearAllChangeVoiceFile();
    }

    private void setupSlidingMenu() {
        setBehindContentView(R.layout.slidingmenu_frame);
        // The left menu hosts a HomePageLeftFragment placed into the behind-content frame before
        // the menu itself is configured.
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        Fragment mFrag = new HomePageLeftFragment();
        t.replace(R.id.slidingmenu_frame, mFrag);
        t.commit();
        // customize the SlidingMenu
        mSildingMenu = getSlidingMenu();
        mSildingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        mSildingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
        mSildingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSildingMenu.setTouchModeAbove(0);
        mSildingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                // Opening the menu repeats the same network-service call made in initHomeData and
                // when the more button opens the menu.
                IntentUtil.startNetworkService(GlobalApplication.mApp, 1020,
                        false);
            }
        });
    }

    private void bindViews() {
        mCenterContainer = findViewById(R.id.homepage_center_rl);

        // Play and collection models report back through mPlayListener and collectionListener,
        // both defined further down; they are field initialisers, so they exist before this line
        // runs.
        mPlayModel = new PlayModel(mPlayListener);
        mCollectionPlayModel=new CollectionPlayMusicModel(collectionListener);
        mPopupAnchor = findViewById(R.id.homepage_popup_anchor);
        // bottom
        View moreView = findViewById(R.id.homepage_more);
        mBottomLinearLayout1 = findViewById(R.id.homepage_bottom_ll1);
        mBottomLinearLayout2 = findViewById(R.id.homepage_bottom_ll2);
        mBottomLinearLayout3 = findViewById(R.id.homepage_bottom_ll3);
        mDynamicsDotView = findViewById(R.id.homepage_diy_dot_new);
        mDynamicsDotView.setVisibility(View.GONE);

        mMasterName = (TextView) findViewById(R.id.homepage_pudding_name);
        mMasterAvatar = (ImageView) findViewById(R.id.homepage_top_pudding);

        // 状态信息统一显示
        mClickMasterStatus = findViewById(R.id.homepage_top_state);
        mClickMasterStatusTxt = (TextView) findViewById(R.id.homepage_top_state_tv);
        mClickMasterStatusIcon = (ImageView) findViewById(R.id.homepage_top_state_iv);
        mPlayPauseButton = (ImageView) findViewById(R.id.homepage_top_status_play_or_pause);
        mBackgroundView = findViewById(R.id.bg_home_pudding_rl);
        mNightModeButton = (ImageView) findViewById(R.id.homepage_night_mode);
        // Same view id as mMasterAvatar, so both fields refer to one ImageView; updateNightMode
        // swaps its image.
        mPuddingBgImage = (ImageView) findViewById(R.id.homepage_top_pudding);
        mCollectionMusicIcon=(ImageView) findViewById(R.id.iv_collection_play_music);
        initWidgetClick(moreView, mMasterName);

        // 点击播放、暂停切换事件
        initPlayPauseStatusClick(mPlayPauseButton);
    }

    /**
     * 播放控制等
     *
     * @param playButton
     */
    private void initPlayPauseStatusClick(View playButton) {
        playButton.setOnClickListener(this);
    }

    /**
     * Runs on BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA: reads the root items, builds one empty
     * fragment per page, then rebuilds the pager and dots before any guide is shown, since
     * showHomeGuide reads mFragmentList.
     */
    private void initCenterContent() {
        mCacheContentList = HomePageDataManager.getInstance().getRootHomePageCenterDatas();
        HomePageCenterFragment pageCenterFrag = null;
        // Example: 14 items at 9 per page give 2 fragments; with no items the count is 0, so the
        // pager and indicator are empty and showHomeGuide returns at once.
        int fragmentCount = calcPageCount(mCacheContentList.size());
        MLog.logi(TAG,"initCenterContent datasize:" + mCacheContentList.size()+"  count:"  + fragmentCount);
        mFragmentList.clear();
        for (int i = 0; i < fragmentCount; i++) {
            pageCenterFrag = new HomePageCenterFragment();
            mFragmentList.add(pageCenterFrag);
        }
        initViewPager();
        //初始化底部indicator
        initIndicator();
                
        if (mGuideUtil==null) {
            mGuideUtil = new GuideUtil(this);
        }
        // Only one guide is shown per call: the home guide while it is unfinished, otherwise the
        // DIY guide while that is unfinished.
        boolean homeDone = DBUtil.isHomeGuide();
        if (!homeDone) {
            showHomeGuide();
        } else {
            boolean diyDone = DBUtil.isDIYGuide();
            if (!diyDone) {
                mGuideUtil.showDiyGuide();
            }
        }

        updateNightMode();
        updateMomentDot();
    }

    /**
     * 显示操作提示弹框
     */
    private void showOperateDialog() {
        // Shown only once both guides are finished; BROADCAST_GUIDE_SHOWED calls this again so the
        // dialog can follow a guide that just ended.
        if (DBUtil.isHomeGuide() && DBUtil.isDIYGuide()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Exceptions from showing the dialog after the delay are dropped, so a
                        // failure here never reaches the caller.
                        HomeOperateDialog.showDialog(HomePageActivity.this);
                    } catch (Exception e) {

                    }
                }
            }, 550);
        }
    }

    /**
     * 展示首页Grid每一个Icon的引导用户信息
     */
    private void showHomeGuide() {
        MLog.logd(TAG, "show home guide");
        if (mFragmentList.isEmpty()) {
            return;
        }
        // The 500 ms delay gives the first page's grid time to create its children; if it still
        // has none the guide is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    HomePageCenterFragment firstFragment = (HomePageCenterFragment) mFragmentList.get(0);
                    GridView gv = firstFragment.getGridView();
                    int childCount = gv.getChildCount();
                    if (childCount == 0) {
                        MLog.loge(TAG, "gridView get child count is 0,return");
                        return;
                    }
                    if (mHighLight == null) {
                        mHighLight = new HighLight(HomePageActivity.this);
                    }
                    for (int i = 0; i < childCount; i++) {
                        // Each grid child is expected to be a ViewGroup whose first child is the
                        // icon ImageView; any cast or lookup failure ends the loop through the
                        // empty catch.
                        ViewGroup itemView = (ViewGroup) gv.getChildAt(i);
                        ImageView iv = (ImageView) itemView.getChildAt(0);
                        // The last item is flagged so the guide sequence can end there, and only
                        // the second item (index 1) gets the guide_home layout; the others pass
                        // -1.
                        mGuideUtil.showGridItemGuide(iv, i == childCount - 1, i == 1 ? R.layout.guide_home : -1,
                                BitmapUtil.drawableToBitmap(iv.getDrawable()));
                    }
                } catch (Exception e) {}
            }
        }, 500);
    }

    private int calcPageCount(int datasize) {
        // The content height is cached in a static field the first time a non-zero value is seen,
        // and later calls keep using that cached value.
        if (HomePageDataManager.HOMEPAGE_CONTENT_HEIGHT_PX == 0) {
            HomePageDataManager.HOMEPAGE_CONTENT_HEIGHT_PX = mCenterContainer.getHeight();
        }

        // 内容区放不下三行时每页显示6个，否则9个
        if (HomePageDataManager.HOMEPAGE_ONE_LINE_HEIGHT_PX * 3 >= HomePageDataManager.HOMEPAGE_CONTENT_HEIGHT_PX) {
            HomePageDataManager.HOMEPAGE_PAGE_COUNT = 6;
        } else {
            HomePageDataManager.HOMEPAGE_PAGE_COUNT = 9;
        }

        MLog.logi(TAG, "HomePageDataManager.HOMEPAGE_CONTENT_HEIGHT_PX:"
                + HomePageDataManager.HOMEPAGE_CONTENT_HEIGHT_PX + "  HomePageDataManager.HOMEPAGE_ONE_LINE_HEIGHT_PX:"
                + HomePageDataManager.HOMEPAGE_ONE_LINE_HEIGHT_PX);

        // Ceiling division: 14 items at 6 per page give 14 / 6 = 2 with remainder 2, so 3 pages;
        // exactly 12 items give 2 pages.
        int remain = datasize % HomePageDataManager.HOMEPAGE_PAGE_COUNT;
        int count = datasize / HomePageDataManager.HOMEPAGE_PAGE_COUNT;
        if (remain != 0) {
            count++;
        }

        return count;
    }

    private void initViewPager() {
        mCenterViewPager = (ViewPager) findViewById(R.id.center_viewpager);
        // A new adapter is attached on every rebuild so the pager reads the replaced
        // mFragmentList.
        mCenterViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        mCenterViewPager.setOnPageChangeListener(new PageChangeListener());
        mCenterViewPager.setCurrentItem(0);
    }

    private void initIndicator(){
        mIndexDots = new ImageView[mFragmentList.size()];
        mIndexContainer = (ViewGroup) findViewById(R.id.center_viewpager_index);
        // Old dots are removed first so a rebuild does not add a second row of dots.
        mIndexContainer.removeAllViews();
        for (int i = 0; i < mFragmentList.size(); i++) {
            // 每一页对应一个小圆点
            mIndexDotView = new ImageView(this);
            mIndexDots[i] = mIndexDotView;
            
            // 第一页选中，其余未选中
            if (i == 0) {
                mIndexDots[i].setBackgroundResource(R.drawable.dot_home_selected);
            } else {
                mIndexDots[i].setBackgroundResource(R.drawable.dot_home_unselected);
            }
            mIndexContainer.addView(mIndexDots[i]);
        }
    }

    /**
     * pageIndex must be a valid position in mIndexDots; the ViewPager supplies positions in the
     * range 0 to getCount() - 1.
     */
    private void updateIndicator(int pageIndex) {
        if (mIndexDots == null || mIndexDots.length == 0) {
            return;
        }

        // 循环设置，当前页的标识为选中状态
        for (int i = 0; i < mIndexDots.length; i++) {
            // Each pass marks the page at pageIndex selected and every other index unselected, so
            // after the loop exactly one dot shows the selected drawable.
            ImageView selected = mIndexDots[pageIndex];
            ImageView unselected = mIndexDots[i];
            if(selected !=null){
                mIndexDots[pageIndex].setBackgroundResource(R.drawable.dot_home_selected);
            }
            if(unselected != null && pageIndex != i) {
                mIndexDots[i].setBackgroundResource(R.drawable.dot_home_unselected);
            }
        }
    }
    /**
     * 刷新主机状态
     */
    private void refreshMasterStatus2() {
        // Asks the state manager to refresh using its current state; the result returns through
        // onHomePageStateUpdate.
        HomePageStateManager.getInstance().refreshMasterStatus(
                HomePageStateManager.getInstance().getCurrentHomePageState());
        MLog.logd("http", "refresh status");
    }
    /**
     * 暂停或播放控制器信息
     */
    private void togglePlayback() {
        // A non-empty playing cache means something is playing, so the button stops it; otherwise
        // it resumes the last stopped item.
        if (!TextUtils.isEmpty(PlayUtil.getPlayingCache())) {
            stopPlayback();
        } else {
            startPlayback();
        }
        // The button stays disabled until onHomePageStateUpdate reports a playing or paused state,
        // which re-enables it and prevents repeated commands meanwhile.
        mPlayPauseButton.setEnabled(false);
    }
    /**
     * 播放上次停止的内容
     */
    private void startPlayback() {
        HomePageCenterData content = PlayUtil.getStopHomePageCenterData();
        if (content == null) {
            // Without a stored item a placeholder with id 0, pid 0 and the unknown-resource title
            // is sent instead of skipping the request.
            content = new HomePageCenterData();
            content.setId(0);
            content.setPid(0);
            content.setTitle(getString(R.string.unknow_resource));
        }
        // The first matching state check decides the action code sent with the play request; if
        // none matches, 0 is sent.
        int action = 0;
        if (mHomePageStateManager.isChildrenMorning()) {
            action = 9;
        } else if (mHomePageStateManager.isChildrenNight()) {
            action = 10;
        } else if (mHomePageStateManager.isChildrenHistory()) {
            action = 11;
        } else if (mHomePageStateManager.isCollection()) {
            action = 8;
        }
        mPlayModel.playResource(content, action,false);
    }
    /**
     * 停止当前播放内容
     */
    private void stopPlayback() {
        // Same placeholder rule as startPlayback when no playing item is cached.
        HomePageCenterData content = PlayUtil.getPlayingHomePageCenterData();
        if (content == null) {
            content = new HomePageCenterData();
            content.setId(0);
            content.setPid(0);
            content.setTitle(getString(R.string.unknow_resource));
        }
        mPlayModel.stopResource(content);
    }

    /**
     * 上传旧收藏，最多尝试3次
     */
    private void uploadOldCollection() {
        // Example: attempt 1 fails so the count becomes 1 and it retries, then 2 and again, then 3
        // and it stops; at most three uploads run from onCreate.
        if (mUploadCount<3) {
            mCollectionPlayModel.uploadOldData();
        }
    }
    // playcallback
    private PlayModel.OnPlayInterface mPlayListener = new PlayModel.OnPlayInterface() {

        @Override
        public void onPlaySuccess() {}

        @Override
        public void onPlayFailed(int errorCode) {}

        @Override
        public void onStopSuccess() {}

        @Override
        public void onStopFailed(int errorCode) {}

        // Only the status callbacks act; both refresh the header state so the play/pause button is
        // redrawn and re-enabled.
        @Override
        public void onStatusPlay(PlayInfoData play) {
            refreshMasterStatus2();
        }

        @Override
        public void onStatusStop(PlayInfoData play) {
            refreshMasterStatus2();
        }

        @Override
        public void onStatusFailed() {

        }
    };

    private void registerReceivers() {
        // One global receiver handles all these actions; it is unregistered in onDestroy, so it
        // stays active while the activity is paused.
        IntentFilter intent = new IntentFilter();
        intent.addAction(BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA);
        intent.addAction(BROADCAST_STATE_CHANGE_PUSH_INCOMING);
        intent.addAction(BROADCAST_UPDATE_MASTERDETAIL);
        intent.addAction(BROADCAST_MASTER_UPDATED);
        intent.addAction(BROADCAST_MAIN_ACTIVITY_FINISH);
        intent.addAction(BROADCAST_NET_CHANGED);
        intent.addAction(BROADCAST_TOOGLE);
        intent.addAction(BROADCAST_NIGHT_MODE_UPDATE);
        intent.addAction(BROADCAST_MOMENT_UPDATE);
        intent.addAction(BROADCAST_GUIDE_SHOWED);
        registerReceiver(mHomePageReceiver, intent);
    }

    /**
     * 上传旧数据*
     */
    private CollectionSimpleListener collectionListener=new CollectionSimpleListener(){

        @Override
        public void onAddCollectionSuccess(List<CollectionResourceReq> resList, CollectionPlayAddRsp data) {
            // Setting the count to 3 blocks any later retry, and the local old data is deleted
            // only after the server accepted it.
            mUploadCount=3;
            CollectionPlayMusicManager.getInstance(getApplicationContext()).deleteOldData();
        }

        @Override
        public void onAddCollectionFailed(List<CollectionResourceReq> resList) {
            // Each failure counts one attempt and retries through uploadOldCollection, which stops
            // once the count reaches 3.
            mUploadCount++;
            uploadOldCollection();
        }

    };
    private void unregisterReceivers() {
        unregisterReceiver(mHomePageReceiver);
    }

    private final BroadcastReceiver mHomePageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MLog.logi(TAG, "mHomePageReceiver onReceive action:" + action);
            // Most actions match ignoring case; the finish and master-updated actions use
            // TextUtils.equals, which is case-sensitive and accepts a null action.
            if (BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA.equalsIgnoreCase(action)) {
                initCenterContent();
            } else if (BROADCAST_STATE_CHANGE_PUSH_INCOMING.equalsIgnoreCase(action)) {
                HomePageStateManager.HomePageState currentState = mHomePageStateManager.getCurrentHomePageState();
                if (currentState != null) {
                    currentState.onPushIncoming();
                }
            } else if (BROADCAST_UPDATE_MASTERDETAIL.equalsIgnoreCase(action)) {
                // A master-detail update reloads the master with the true flag and then calls
                // notifyStateEntered again, so the current state is entered twice for this action.
                switchMaster();
                notifyStateEntered();
            } else if (TextUtils.equals(BROADCAST_MAIN_ACTIVITY_FINISH, action)) {
                finish();
            } else if (TextUtils.equals(BROADCAST_MASTER_UPDATED, action)) {
                // The false flag updates name, volume and moment dot without re-entering the
                // state.
                switchMaster(false);
            } else if (BROADCAST_TOOGLE.equalsIgnoreCase(action)) {
                showContent();
            } else if (BROADCAST_NET_CHANGED.equalsIgnoreCase(action)) {
                int state = NetworkUtil.getNetworkState(HomePageActivity.this);
                // The header state is refreshed for every network state value other than 2.
                if (state != 2) {
                    HomePageStateManager.getInstance().refreshMasterStatus(
                            HomePageStateManager.getInstance().getCurrentHomePageState());
                }
            } else if (BROADCAST_NIGHT_MODE_UPDATE.equalsIgnoreCase(action)) {
                updateNightMode();
            } else if (BROADCAST_MOMENT_UPDATE.equalsIgnoreCase(action)) {
                // The dot is updated only when the broadcast names the current master; a missing
                // EXTRA_ID falls back to the stored id, which hides the dot because the ids are
                // equal.
                String masterId = mCurrentMasterDetail.getId();
                String masterIdFromIntent = intent.getStringExtra("EXTRA_MASTER_ID");
                if (masterId!=null && masterId.equalsIgnoreCase(masterIdFromIntent)) {
                    int currentFirstId = intent.getIntExtra("EXTRA_ID", SharedPreferencesUtil.getFamilyDynamicsFirstId(masterId));
                    updateDynamicsDot(currentFirstId);
                }
            } else if (BROADCAST_GUIDE_SHOWED.equals(action)) {
                showOperateDialog();
            }
        }
    };

    /**
     * 状态处理
     */
    private void notifyStateEntered() {
        // Builds the state input from the current master's online flag, play info and message
        // info; nothing happens if either the state or the master is null.
        HomePageStateManager.HomePageState currentState = mHomePageStateManager.getCurrentHomePageState();
        if (currentState != null && mCurrentMasterDetail != null) {
            StateListData stateInfo = new StateListData();
            stateInfo.setOnline(mCurrentMasterDetail.isOnline());
            stateInfo.setPlayinfo(mCurrentMasterDetail.getPlayinfo());
            stateInfo.setMsginfo(mCurrentMasterDetail.getMsginfo());
            currentState.onEnterState(stateInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homepage_bottom_ll1: {
                IntentUtil.startNearTTSActivity(this);
                break;
            }
            case R.id.homepage_bottom_ll2:
                // Below API 17 only a toast is shown; otherwise the video screen opens unless
                // state data exists and reports the master offline, so missing state data still
                // opens it.
                if (android.os.Build.VERSION.SDK_INT < 17) {
                    Toaster.show(R.string.video_low_version);
                } else {
                    HomePageStateManager stateMgr = HomePageStateManager.getInstance();
                    StateListData data = stateMgr.getCurrentStateListData();
                    if (data != null && !data.isOnline()) {
                        Toaster.show(R.string.master_off_line);
                    } else{
                        IntentUtil.startMinonixVideoActivity(this);
                    }
                }
                break;
            case R.id.homepage_bottom_ll3:
                EventAgent.onEvent("118");
                IntentUtil.showFamilyDynamicsActivity(this);
                break;
            case R.id.homepage_more: {
                // The more button toggles the sliding menu and only the opening branch triggers
                // the network service and the event.
                if (mSildingMenu.isMenuShowing()) {
                    mSildingMenu.showContent(true);
                } else {
                    mSildingMenu.showMenu(true);
                    IntentUtil.startNetworkService(GlobalApplication.mApp,
                            1020, false);
                    EventAgent.onEvent("7");
                }

                break;
            }
            case R.id.homepage_night_mode:
                IntentUtil.startSettingNomalActivity(this);
                break;
            case R.id.homepage_pudding_name:
                // The popup is created once and reused; its item clicks arrive in
                // itemClickListener.
                if (mTopPopupWindow == null) {
                    mTopPopupWindow = new HomePageTopPopupWindow(this);
                    mTopPopupWindow.setOnWindowItemClickListener(itemClickListener);
                }
                if (mTopPopupWindow.isShowing()) {
                    mTopPopupWindow.dismiss();
                } else {
                    // Opening the popup starts the network service and passes the current master
                    // so the popup can show its details.
                    IntentUtil.startNetworkService(GlobalApplication.mApp);
                    mTopPopupWindow.show(mPopupAnchor, mCurrentMasterDetail);
                    EventAgent.onEvent("8");
                }
                break;
            case R.id.homepage_top_pudding:
                EventAgent.onEvent("9");
                break;
            case R.id.homepage_top_state: {
                // Taps on the status area are handed to the current state object, and the event is
                // logged only when a state exists.
                HomePageStateManager.HomePageState currentState = HomePageStateManager.getInstance().getCurrentHomePageState();
                if (currentState != null) {
                    currentState.onClick();
                    EventAgent.onEvent("10");
                }
            }
            break;
            case R.id.homepage_top_status_play_or_pause:
                togglePlayback();
                break;
            case R.id.iv_collection_play_music:
                CollectionPlayMusicActivity.launch(this);
                EventAgent.onEvent("114");
                break;
            default:
                break;
        }
    }

    MyPopupWindows.OnWindowItemClickListener itemClickListener = new MyPopupWindows.OnWindowItemClickListener() {
        @Override
        public void onItemClick(int id, double value) {
            switch (id) {
            case R.id.homepage_top_rl_msgs:
                // The master's current maximum message id is stored before the message center
                // opens.
                SharedPreferencesUtil.setMsgFirstId(mCurrentMasterDetail.getMsginfo().getMaxid());
                IntentUtil.showMsgCenterActivity(HomePageActivity.this);
                break;
            case R.id.homepage_top_rl_member:
                IntentUtil.startMemberManagerActivity(HomePageActivity.this);
                break;
            case R.id.homepage_top_rl_setting:
                IntentUtil.startSettingNomalActivity(HomePageActivity.this);
                break;

            case R.id.homepage_top_volume:
                // value carries the seek bar position only for the volume item; the other items
                // ignore it.
                changeVolume(value);
                break;
            case R.id.homepage_top_more:
                toggle();
                break;
            default:
                break;
            }
        };
    };

    /**
     * 改变主机音量
     */
    private void changeVolume(final double volume) {
        // The seek bar is disabled while the request is in flight; both the success and error
        // handlers enable it again.
        EventAgent.onEvent("62");
        if (mTopPopupWindow != null) {
            mTopPopupWindow.setVolumeSeekBarEnable(false);
        }

        final JuanHttpMasterCmd masterCmd = new JuanHttpMasterCmd();
        ChangeVolumeData volumeData = new ChangeVolumeData();
        // The command targets the master id from AccountUtil, not mCurrentMasterDetail, and is
        // sent with the action path below through ApiHelper.
        volumeData.setMainctl(AccountUtil.getCurrentMasterId());
        volumeData.setVolume(volume);

        masterCmd.setAction("VoiceServer/changeMasterVolume");
        masterCmd.setData(volumeData);

        ApiHelper.getInstance().sendMasterCmd(masterCmd, new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData response) {
                Toaster.show(getString(R.string.set_volume_success));
                if (mTopPopupWindow != null) {
                    mTopPopupWindow.setVolumeSeekBarEnable(true);
                }
                // On success the new volume is written into the current master and saved, so a
                // later switchMaster pushes it to the popup.
                mCurrentMasterDetail.setVolume(volume);
                AccountUtil.setMasterDetail(mCurrentMasterDetail);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volError) {
                // The error text comes from VolleyErrorHelper with the failed-volume string as
                // fallback, and the seek bar is reset to the last confirmed volume, truncated to
                // int, for example 37.6 shows as 37.
                String errorTip = VolleyErrorHelper
                        .getMessage(HomePageActivity.this, volError, getString(R.string.set_volume_failed));
                Toaster.show(errorTip);
                if (mTopPopupWindow != null) {
                    mTopPopupWindow.setVolumeSeekBarEnable(true);
                    mTopPopupWindow.setVolume((int) mCurrentMasterDetail.getVolume());
                }
            }
        });
    }

    private void initWidgetClick(View moreView, View masterName) {

        // All clickable views share this activity as listener and are told apart by id in onClick;
        // the play/pause button is wired separately.
        moreView.setOnClickListener(this);
        masterName.setOnClickListener(this);

        mMasterAvatar.setOnClickListener(this);

        mNightModeButton.setOnClickListener(this);
        mCollectionMusicIcon.setOnClickListener(this);

        mBottomLinearLayout1.setOnClickListener(this);
        mBottomLinearLayout2.setOnClickListener(this);
        mBottomLinearLayout3.setOnClickListener(this);

        mClickMasterStatus.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.logd(TAG, "----------onDestroy----------");

        // Both receivers are removed before the BaseHelper cleanup, and requests tagged with this
        // class's simple name are cancelled.
        unregisterReceivers();
        unregisterFinishReceiver();
        try {
            mBaseHelper.unRegisterBaseReceiver(this);
            mBaseHelper.removeRunningActivity(this);
            GlobalApplication.cancelAllRequests(HomePageActivity.class.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing null removes every pending message and runnable, including the delayed reset of
        // mExitConfirm.
        mExithandler.removeCallbacksAndMessages(null);
    }

    public void switchMaster() {
        switchMaster(true);
    }

    public void switchMaster(boolean isFromBroadcast) {
        // Always re-reads the current master; when it is null the header, popup and dot keep their
        // previous values.
        mCurrentMasterDetail = AccountUtil.getCurrentMaster();

        if (mCurrentMasterDetail != null) {
            MLog.logi(TAG, "switchMaster mCurrentMasterDetail.getName:" + mCurrentMasterDetail.getName()
                    + "   mCurrentMasterDetail.getVolume:" + mCurrentMasterDetail.getVolume());

            mMasterName.setText(mCurrentMasterDetail.getName());

            if (mTopPopupWindow != null) {
                // The popup exists only after the name was tapped once, so before that the volume
                // is applied when the popup is first shown.
                mTopPopupWindow.setVolume((int) mCurrentMasterDetail.getVolume());
            }
            // 主页的状态页面数据展示
            if (isFromBroadcast) {
                notifyStateEntered();
            }
            // 更新家庭动态红点
            updateMomentDot();
        }
    }

    /**
     * Null results are ignored. Playing shows the button unselected, pausing shows it selected,
     * and any other state hides it; only the first two re-enable it and tell the collection screen
     * to refresh.
     */
    public void onHomePageStateUpdate(StateResult stateResult) {
        if (stateResult != null) {
            mClickMasterStatusTxt.setText(stateResult.text);
            if (stateResult.bitmap != null) {
                mClickMasterStatusIcon.setVisibility(View.VISIBLE);
                mClickMasterStatusIcon.setImageBitmap(stateResult.bitmap);
            } else {
                mClickMasterStatusIcon.setVisibility(View.GONE);
            }

            if (stateResult.isPlaying) {
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setEnabled(true);
                mPlayPauseButton.setSelected(false);
                mPlayPauseButton.setBackgroundResource(R.drawable.shape_home_page_video_music_bg);
                CollectionPlayMusicActivity.sendRreshCollectionStatusBroadCast(getApplicationContext());
            } else if (stateResult.isPauseing) {
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setEnabled(true);
                mPlayPauseButton.setSelected(true);
                mPlayPauseButton.setBackgroundResource(R.drawable.shape_home_page_video_music_bg);
                CollectionPlayMusicActivity.sendRreshCollectionStatusBroadCast(getApplicationContext());
            } else {
                mPlayPauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void registerFinishReceiver() {
        // Any earlier receiver is removed first so calling this twice does not leave two
        // registrations.
        unregisterFinishReceiver();
        mFinishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_MAIN_ACTIVITY_FINISH);
        if (mLocalBroadcastManager != null)
            mLocalBroadcastManager.registerReceiver(mFinishReceiver, filter);
    }

    private void unregisterFinishReceiver() {
        if (mLocalBroadcastManager != null && mFinishReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mFinishReceiver);
            mFinishReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Example: the first press shows a toast and sends the message; a second press within 1500
        // ms finishes, a later one shows the toast again.
        if (mExitConfirm) {
            finish();
        } else {
            Toaster.show(R.string.msg_exit_message);
            mExithandler.sendEmptyMessage(MSG_WHAT_EXIT_CONFIRM);
        }
    }

    static class ExitHandler extends Handler {
        /**
         * Holds the activity weakly so a pending message does not keep a destroyed activity
         * reachable; handleMessage returns when it has been collected.
         */
        private final WeakReference<HomePageActivity> mActivityRf;

        public ExitHandler(HomePageActivity activity) {
            mActivityRf = new WeakReference<HomePageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final HomePageActivity activity = mActivityRf.get();

            if (activity == null) {
                return;
            }

            if (MSG_WHAT_EXIT_CONFIRM == msg.what) {
                activity.mExitConfirm = true;
                // Clears the flag after 1500 ms; onDestroy removes this runnable if it is still
                // pending.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        activity.mExitConfirm = false;
                    }
                }, 1500);
            }
        }
    }

    /**
     * Inner class so its finish() call closes the enclosing activity; registered only with the
     * local broadcast manager.
     */
    final class FinishReceiver extends BroadcastReceiver {

        private FinishReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(BROADCAST_MAIN_ACTIVITY_FINISH, intent.getAction())) {
                finish();

            }
        }

    }

    // 启动轮训任务
    private void startPollingTasks() {
        mMasterPollingTask = new MasterDetailPollingQueryTask();
        mStatePollingTask = new HomePageStatePollingQueryTask();
        // Both tasks are registered with PollingQueryService using this activity; they are removed
        // again in onPause.
        PollingQueryService.registerPollingQueryTask(this, mMasterPollingTask);
        PollingQueryService.registerPollingQueryTask(this, mStatePollingTask);
    }

    private void stopPollingTasks() {
        PollingQueryService.unRegisterPollingQueryTask(this, mMasterPollingTask);
        PollingQueryService.unRegisterPollingQueryTask(this, mStatePollingTask);
    }

    private void updateNightMode() {
        // Night mode swaps the background and pudding image and shows the night button; day mode
        // hides the button.
        if (DateUtil.isInNightMode()) {
            mBackgroundView.setBackgroundResource(R.drawable.bg_home_night);
            mNightModeButton.setVisibility(View.VISIBLE);
            mNightModeButton.setImageResource(R.drawable.btn_night_on);
            mPuddingBgImage.setImageResource(R.drawable.img_home_night);
        } else {
            mBackgroundView.setBackgroundResource(R.drawable.bg_home_pudding);
            mNightModeButton.setVisibility(View.GONE);
            mPuddingBgImage.setImageResource(R.drawable.img_home_pudding);
        }
    }

    private void updateMomentDot() {
        if (mCurrentMasterDetail == null) {
            return;
        }
        FamilyDynamicsMomentEntity moment = mCurrentMasterDetail.getMoment();
        // A master without moment data counts as id 0, which leaves the dot hidden unless the
        // stored id is negative.
        int firstId = moment == null ? 0 : moment.getMaxid();
        updateDynamicsDot(firstId);
    }

    private void updateDynamicsDot(int firstId) {
        // Requires mCurrentMasterDetail to be set. The dot shows only when the new id is strictly
        // greater than the stored one, for example 15 against a stored 12 shows it and 12 against
        // 12 hides it.
        int storeFirstId = SharedPreferencesUtil.getFamilyDynamicsFirstId(mCurrentMasterDetail.getId());
        if (firstId > storeFirstId) {
            mDynamicsDotView.setVisibility(View.VISIBLE);
        }else {
            mDynamicsDotView.setVisibility(View.GONE);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        /**
         * Keeps the dot indicator in step with the page the user swiped to.
         */
        @Override
        public void onPageSelected(int position) {
            // 当前页面被选中设置圆点为高亮
            updateIndicator(position);
        }
    }
    /**
     * Serves pages straight from mFragmentList and gives each fragment its page index as an
     * argument before returning it.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {


        public HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt("EXTRA_PAGEINDEX",position);
            mFragmentList.get(position).setArguments(args);

            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags fragments by this id, so identity hashes give fragments
            // rebuilt in initCenterContent new tags instead of reusing fragments already in the
            // manager.
            return System.identityHashCode(mFragmentList.get(position));
        }
    }
}
