/*
 * Sends text-to-speech messages to the current master device and shows the latest sent entries
 * from a local "tts_db" database. onCreate opens the database, wires the input view and history
 * view, loads up to the ten newest stored entries, shows an input guide until the user has been
 * guided, and registers a receiver for master detail updates. Before each send the input view
 * triggers a close-range heartbeat request. Each successful send is appended to the history and
 * scrolled into view, and onPause sends an exit request. onDestroy closes the cursor and database
 * and unregisters the receiver, so these must have been set up in onCreate.
 */
package com.minonix.pudding.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.BaseFragment;
import com.minonix.pudding.R;
import com.minonix.pudding.dao.DaoMaster;
import com.minonix.pudding.dao.DaoSession;
import com.minonix.pudding.dao.TTSContentDao;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.NearHeartReqData;
import com.minonix.pudding.model.data.TTSContent;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.newstructure.helper.PDHelper;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.DBUtil;
import com.minonix.pudding.util.GuideUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.PuddingHandleView;
import com.minonix.pudding.view.TTSHisView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearTTSActivity extends BaseActivity implements BaseFragment.BackHandledInterface {

    private TTSHisView hisView;
    private ScrollView scrollView;
    private SQLiteDatabase database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private TTSContentDao contentDao;
    private Cursor cursor;
    private PuddingHandleView handleView;
    private FragmentManager fragmentManager;
    private View backButton;
    private ApiHelper apiHelper;
    private MasterDetail masterDetail;
    /**
     * Created on the activity's thread, so the delayed scroll runnables run there and may touch
     * views.
     */
    private Handler handler = new Handler();
    /**
     * True while the history shows only the placeholder built from R.string.tts_empty. Set by
     * loadHistory and onDeleteItem, cleared after a successful send.
     */
    private boolean isContentEmpty;//content 是否为空
    private BaseFragment selectedFragment;
    /**
     * Read once in onCreate from DBUtil and only used to decide whether showGuideIfNeeded shows
     * anything.
     */
    private boolean ttsGuided;//是否已引导用户使用TTS
    private GuideUtil guideUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventAgent.onEvent("111");
        // The start time is stored as a string so that onDestroy can read it back and report this
        // screen's start and end times together.
        SharedPreferencesUtil.setStringValue("SP_KEY_HOME_SEND_START", "" + System.currentTimeMillis());
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.act_near_tts);
        // Order matters: initDatabase must run before loadHistory, which uses database and
        // contentDao, and initViews must run before loadHistory and showGuideIfNeeded, which use
        // hisView and handleView.
        ttsGuided = DBUtil.isTTSGuide();
        initDatabase();
        initViews();
        apiHelper = ApiHelper.getInstance();
        loadHistory(false);
        showGuideIfNeeded();
        // Registered last; unregisterUpdateReceiver in onDestroy relies on this having run.
        registerUpdateReceiver();

        IntentUtil.startNetworkService(getApplicationContext());
    }

    private void showGuideIfNeeded() {
        if (!ttsGuided) {
            guideUtil = new GuideUtil(this);
            View guideView = handleView.getLayoutInput();
            // The guide is anchored to the input layout, and the handle view's "more" button is
            // passed along with it.
            guideUtil.showInputGuide(guideView, R.layout.guide_tts_input, 1, handleView.getBtnMore());
        }
    }

    /**
     * Called from the input view's preSend callback so that no exception from building or sending
     * the heartbeat reaches that callback.
     */
    private void sendCloseRangeHeartbeatSafely() {
        try {
            sendCloseRangeHeartbeat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If opening fails, the exception is only printed and database and contentDao stay null. The
     * resulting exception in loadHistory is then absorbed by its own catch.
     */
    private void initDatabase() {
        try {
            database = new DaoMaster.DevOpenHelper(this, "tts_db", null).getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            contentDao = daoSession.getTTSContentDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view_tts);
        hisView = (TTSHisView) findViewById(R.id.layout_tts_near_content);
        hisView.setIttsHisView(new TTSHisView.ITTSHisView() {
            @Override
            public void onDeleteItem() {
                // Counts the remaining rows through PDHelper's DAO session. When none are left
                // (count 0), it rebuilds the placeholder entry and sets isContentEmpty, so the
                // next sendSuccess tells the history view it is replacing the placeholder.
                DaoSession session = PDHelper.pudingDB().getDaoSession();
                TTSContentDao ttsContentDao = session.getTTSContentDao();
                long count = ttsContentDao.count();
                if (count < 1) {
                    TTSContent ttsContent = new TTSContent();
                    ttsContent.setContent(NearTTSActivity.this.getResources().getString(R.string.tts_empty));
                    hisView.buildSingle(ttsContent, false);
                    isContentEmpty = true;
                }
            }
        });

        handleView = (PuddingHandleView) findViewById(R.id.pudding_handle);
        handleView.setFragmentManager(fragmentManager);
        handleView.setViewEnable(true);
        handleView.setOnSendSuccessListener(new PuddingHandleView.OnSendTTSListener() {
            @Override
            public void preSend() {
                sendCloseRangeHeartbeatSafely();
            }

            @Override
            public void sendSuccess(TTSContent content) {//本次消息发送成功
                // Passes the old isContentEmpty before clearing it, so the history view learns
                // whether this is the first real entry after the placeholder.
                hisView.buildSingle(content, isContentEmpty);
                isContentEmpty = false;
                scrollToBottom();
            }
        });

        handleView.setOnClickListenrer(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();


            }
        });

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView ivTrain = (ImageView) findViewById(R.id.iv_train);
        ivTrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startQueAndAnswerListActivity(NearTTSActivity.this);
            }
        });

        // Taps on the root container or the history area go to clickListener, which closes the
        // input if it is open.
        findViewById(R.id.root_container).setOnClickListener(clickListener);
        hisView.setOnClickListener(clickListener);
        handleView.hideMusic();
        scrollToBottom();
    }

    /**
     * Hides the soft keyboard first. After 200 ms it resets handleView to its initial state,
     * unless the activity is finishing. Returns true only when the input was shown and was closed.
     */
    private boolean hideInputIfShown() {
        if (handleView != null && handleView.isShow()) {
            Util.hideInputMethod(getApplicationContext(), handleView.getInputView());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        handleView.backInitStatus();
                    }
                }
            }, 200);
            return true;
        }
        return false;
    }

    private void scrollToBottom() {
        //延时滚动scrollView
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        }, 300);
    }

    /**
     * Reads every stored row. An empty table shows the placeholder instead. Otherwise the list is
     * trimmed to its tail: in single mode with 25 rows, subList(24,25) keeps only the newest; in
     * normal mode with 25 rows, subList(15,25) keeps the newest 10. Lists of 10 or fewer are used
     * as they are.
     */
    private void loadHistory(boolean single) {
        try {
            // The cursor is kept in a field so that onDestroy can close it.
            final String orderBy = TTSContentDao.Properties.Content.columnName + " COLLATE LOCALIZED ASC";
            cursor = database.query(contentDao.getTablename(), contentDao.getAllColumns(), null,
                    null, null, null, orderBy);
            List<TTSContent> data = contentDao.queryBuilder().list();
            if (data == null || data.isEmpty()) {
                TTSContent ttsContent = new TTSContent();
                ttsContent.setContent(getResources().getString(R.string.tts_empty));
                hisView.buildSingle(ttsContent, false);
                isContentEmpty = true;
                return;
            } else {
                isContentEmpty = false;
            }

            int size = data.size();
            if (single && size > 1)
                data = data.subList(size - 1, size);
            else if (size > 10)//最多加载最新的10条数据
                data = data.subList(size - 10, size);
            MLog.logd("NearTTSActivity", "query data list:" + data.size() + data.toString());

            // In single mode, data holds exactly one element after trimming, so get(0) is the
            // newest entry.
            if (single)
                hisView.buildSingle(data.get(0), isContentEmpty);
            else
                hisView.buildTTSContents(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sent on every pause, not only when finishing, so the device is told the user left even
        // when the screen is only covered.
        sendExitCloseRange();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reports the timing event with the start stored in onCreate (an empty string if none was
        // stored) and the current time as the end.
        Map<String, String> timeMap = new HashMap<>();
        String tsStart = SharedPreferencesUtil.getStringValue("SP_KEY_HOME_SEND_START", "");
        timeMap.put("start", tsStart);
        timeMap.put("end", "" + System.currentTimeMillis());
        EventAgent.onEvent("11", timeMap);

        // The cursor is closed before its database.
        if (cursor != null){
            cursor.close();
        }
        if (database != null) {
            database.close();
        }
        unregisterUpdateReceiver();
    }

    @Override
    public void onBackPressed() {
        // The fragment registered through setSelectedFragment gets the first chance; when it
        // returns true, the activity does not go back.
        if (selectedFragment != null && selectedFragment.onBackPressed()) {
            MLog.logi("NearTTSActivity", "handle back press for fragment self");

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setSelectedFragment(BaseFragment fragment) {
        this.selectedFragment = fragment;
    }

    ///////////////////////////接口////////////////////////////
    private void sendCloseRangeHeartbeat() {
        try {
            NearHeartReqData data = new NearHeartReqData();
            data.setMainctl(AccountUtil.getCurrentMasterId());
            data.setUid(AccountUtil.getUserId());
            JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
            cmd.setAction("VoiceServer/closeRangeTTSHeartbeat");
            cmd.setData(data);
            apiHelper.sendMasterCmd(cmd, "NearTTSActivity", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as the heartbeat but with the exit action. Failures here are also
     * reported through the analytics error reporter.
     */
    private void sendExitCloseRange() {
        try {
            NearHeartReqData data = new NearHeartReqData();
            data.setMainctl(AccountUtil.getCurrentMasterId());
            data.setUid(AccountUtil.getUserId());
            JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
            cmd.setAction("VoiceServer/exitCloseRangeTTS");
            cmd.setData(data);
            apiHelper.sendMasterCmd(cmd, "NearTTSActivity", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void warnIfMuted() {
        // Needs masterDetail to be set; it is assigned only in the receiver, just before this
        // call. Only a volume of exactly 0 shows the muted toast.
        double volume = masterDetail.getVolume();
        if (volume == 0) {
            Toaster.show(R.string.master_sound_off);
        }
    }

    ///////////////////////////广播////////////////////////////
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored once the activity is finishing. The action match ignores
            // case. On a match, the current master is reloaded and checked for a muted volume.
            if (!NearTTSActivity.this.isFinishing()) {
                String action = intent.getAction();
                MLog.logi("NearTTSActivity", "mNearTTSReceiver onReceive action:" + action);
                if ("com.minonix.pudding.action.receiver.updateMasterDetail".equalsIgnoreCase(action)) {
                    masterDetail = AccountUtil.getCurrentMaster();
                    warnIfMuted();
                }
            }
        }
    };

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.minonix.pudding.action.receiver.updateMasterDetail");
        registerReceiver(updateReceiver, intentFilter);
    }

    private void unregisterUpdateReceiver() {
        unregisterReceiver(updateReceiver);
    }

    /**
     * One shared listener for the root container and the history view, so a tap on either closes
     * the input.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideInputIfShown();
        }
    };
}
