/*
 * Shows the wake-up content screen: a ViewPager of pages with a matching row of dots, a summary of
 * the current alarm, and a button on each page to try its audio. onCreate builds three placeholder
 * step pages and asks ChildrenWakeUpModel for the server data. onMorningCallSuccess then replaces
 * the pages with the first alarm's list, rebuilds the dots, scrolls to the requested source and
 * fills the alarm summary. Play and stop requests go through PlayModel, and its status callbacks
 * refresh the page icons. pendingPlayPositions carries the index of the tried page from the try
 * tap to the play status callback, which shows that page's tip.
 */
package com.minonix.pudding.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.adapter.MorningCallPageAdapter;
import com.minonix.pudding.adapter.MorningCallPageAdapter.OnMorningCallActiviCallback;
import com.minonix.pudding.adapter.MorningCallPageAdapter.ViewHolder;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.home.model.ChildrenWakeUpModel;
import com.minonix.pudding.home.model.ChildrenWakeUpModel.OnMorningCallWakeUpListener;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.MorningCallReq;
import com.minonix.pudding.model.MorningCallRsp;
import com.minonix.pudding.model.MorningCallRsp.MorningCall;
import com.minonix.pudding.model.MorningCallRsp.MorningCallAlarm;
import com.minonix.pudding.model.MorningCallRsp.MorningCallData;
import com.minonix.pudding.playlist.ui.PlayModel;
import com.minonix.pudding.playlist.ui.PlayModel.OnPlayInterface;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.silding.IntentUtils;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.DBUtil;
import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MorningCallActivity extends BaseActivity implements OnClickListener,
        OnMorningCallWakeUpListener, OnPlayInterface {

    /**
     * Passes source id 0, which scrollToSource treats as no source, so the first dot is
     * highlighted.
     */
    public static void launch(Activity activity) {
        launch(activity, 0);
    }

    /**
     * A positive sourceId makes the screen scroll to the page whose srcid matches it once the
     * server list arrives.
     */
    public static void launch(Activity activity, int sourceId) {
        Intent intent = new Intent(activity, MorningCallActivity.class);
        intent.putExtra(KEY_SOURCE_ID, sourceId);
        IntentUtils.getInstance().startActivity(activity, intent, true);
    }

    public static final String KEY_SOURCE_ID = "KEY_SOURCE_ID";

    public static final int INTENT_REQEST_CODE_ALARM = 100;

    private ViewPager viewPager;

    private MorningCallPageAdapter pageAdapter;

    private LinearLayout dotLayout;

    private ChildrenWakeUpModel wakeUpModel;

    private MorningCallRsp.MorningCall morningCall;

    private View bottomView;

    private View guideView;

    private View noWakeUpView;

    private View hasWakeUpView;

    private TextView alarmTimeView;

    private TextView weekView;

    private PlayModel playModel;

    private ProgressView progressView;
    
    /**
     * Holds -1 when the extra is absent and 0 from the one-argument launch; scrollToSource acts on
     * it only when it is above zero.
     */
    private int sourceId;

    /**
     * Holds at most one index: onTry clears the list before adding, and each play failure or shown
     * tip clears it again.
     */
    private List<Integer> pendingPlayPositions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morning_call);
        readSourceId();
        initViews();
        // Clears the flag under that key and broadcasts so the home page reloads its centre data
        // after this screen is opened.
        SharedPreferencesUtil.setBooleanValue("SP_MORNIGCALL_NEED_SHOW",
                false);
        Intent resultIntent = new Intent("BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA");
        GlobalApplication.mApp.sendBroadcast(resultIntent);
    }
    
    private void readSourceId() {
        Intent intent = getIntent();
        if (intent != null) {
            sourceId = intent.getIntExtra(KEY_SOURCE_ID, -1);
        }
    }

    /**
     * The order matters: the models and pendingPlayPositions must exist before initViewPager
     * installs the try callback, and the adapter must be filled before initDots counts its pages.
     */
    private void initViews() {
        findViewById(R.id.butn_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.title_activity_morning_call));
        // 画面右上方的历史按钮
        ImageView imageRight = (ImageView) findViewById(R.id.im_right);
        imageRight.setImageResource(R.drawable.english_icon_history);
        imageRight.setVisibility(View.VISIBLE);
        imageRight.setOnClickListener(this);

        // 引导页
        guideView = findViewById(R.id.rl_guide);
        guideView.setOnClickListener(this);
        bottomView = findViewById(R.id.rl_bottom);
        // 没有设置闹钟
        noWakeUpView = findViewById(R.id.rl_no_wake_up);
        noWakeUpView.setOnClickListener(this);
        // 已经设置闹钟
        hasWakeUpView = findViewById(R.id.rl_has_wake_up);
        hasWakeUpView.setOnClickListener(this);
        
        alarmTimeView = (TextView)findViewById(R.id.tv_alarm_time);
        weekView = (TextView)findViewById(R.id.tv_week);

        dotLayout = (LinearLayout) findViewById(R.id.ll_dot);

        wakeUpModel = new ChildrenWakeUpModel(this);
        playModel = new PlayModel(this);

        pendingPlayPositions = new ArrayList<Integer>();

        initViewPager();
        initDots();
        requestMorningCall();
        registerStatusReceiver();
        checkGuide();
    }

    /**
     * The guide is shown until it is dismissed once; hideGuide stores the flag, so later visits go
     * straight to the bottom bar.
     */
    private void checkGuide() {
        if (!DBUtil.isMorningCallGuided()) {
            showGuide();
        } else {
            hideGuide();
        }
    }

    private void showGuide() {
        guideView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the bottom bar's space while the guide covers the
        // screen.
        bottomView.setVisibility(View.INVISIBLE);
    }

    private void hideGuide() {
        guideView.setVisibility(View.GONE);
        bottomView.setVisibility(View.VISIBLE);
        DBUtil.saveGuideToDB("FALG_MORNING_CALL");
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        pageAdapter = new MorningCallPageAdapter(this);
        
        // The placeholder pages are shown without the play icon; the server list later passes
        // true.
        showMorningCalls(buildPages(), false);
        viewPager.addOnPageChangeListener(new OnPageChangeListener() {
            
            @Override
            public void onPageSelected (int position) {
                highlightDot(position);
            }
            
            @Override
            public void onPageScrolled (int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged (int arg0) {
            }
        });
        pageAdapter.setOnCallBack(new OnMorningCallActiviCallback() {

            // Tapping a page's try button toggles it: if a cache is playing and the playing
            // resource id is this page's srcid, playback is stopped; otherwise this resource is
            // played and its index is remembered for showPlayTip.
            @Override
            public void onTry(int index) {
                MorningCallData data = (MorningCallData) pageAdapter.getItem(index);
                HomePageCenterData centerData = new HomePageCenterData();
                centerData.setId(data.getSrcid());
                // showProgress is guarded, so repeated taps while waiting reuse one dialog; every
                // success or failure status callback hides it.
                showProgress();
                if (!TextUtils.isEmpty(PlayUtil.getPlayingCache()) && PlayUtil.getPlayingResId() == data.getSrcid()) {
                    playModel.stopResource(centerData);
                } else {
                    playModel.playResource(centerData, 9, false);
                    pendingPlayPositions.clear();
                    pendingPlayPositions.add(index);
                }
            }
        });
    }

    private void showMorningCalls(List<MorningCallData> pages, boolean show) {
        pageAdapter.clear();
        pageAdapter.addAll(pages);
        pageAdapter.setShowPlayIcon(show);
        // Clearing the old page views before setAdapter makes the pager rebuild its pages from the
        // new list.
        viewPager.removeAllViews();
        viewPager.setAdapter(pageAdapter);
    }
    
    /**
     * Searches the adapter for the first page whose srcid equals sourceId. If nothing matches, the
     * pager stays on its current page and the dots keep the first-dot selection set by createDots.
     */
    private void scrollToSource() {
        if (sourceId > 0) {
            int sourceIndex = -1;
            int count = pageAdapter.getCount();
            for (int i = 0; i < count; i++) {
                MorningCallData data = (MorningCallData)pageAdapter.getItem(i);
                if (data.getSrcid() == sourceId) {
                    sourceIndex = i;
                    break;
                }
            }
            if (sourceIndex >= 0 && sourceIndex < count) {
                viewPager.setCurrentItem(sourceIndex);
                highlightDot(sourceIndex);
            }
        } else {
            highlightDot(0);
        }
    }

    private void initDots() {
        createDots();
    }

    private void requestMorningCall() {
        MorningCallReq req = new MorningCallReq();
        req.setMorningtType();
        wakeUpModel.getMorningCall(req);
    }

    /**
     * Builds the three placeholder pages shown until the server answers; each uses the same step
     * title with its own description string.
     */
    private List<MorningCallData> buildPages() {
        List<MorningCallData> data = new ArrayList<MorningCallData>();
        String[] descs = new String[] {

                getString(R.string.step1_wake_up_des),
                getString(R.string.step2_wake_up_des),
                getString(R.string.step3_wake_up_des)
        };
        for (int i = 0; i < descs.length; i++) {
            MorningCallData page = new MorningCallData();
            page.setTitle(getString(R.string.step_wake_up));
            page.setDescription(descs[i]);
            data.add(page);
        }
        return data;
    }

    /**
     * The dot count follows the adapter at call time. It is called from initDots for the three
     * step pages and again when the server list replaces them, and the first dot starts selected.
     */
    private void createDots() {
        dotLayout.removeAllViews();
        if (dotLayout.getChildCount() == 0) {
            int count = pageAdapter.getCount();
            for (int i = 0; i < count; i++) {
                ImageView dotImageView = new ImageView(this);
                if (i == 0) {
                    dotImageView.setImageResource(R.drawable.dot_home_selected);
                } else {
                    dotImageView
                            .setImageResource(R.drawable.dot_home_unselected);
                }
                dotLayout.addView(dotImageView);
            }
        }
    }

    /**
     * Redraws every dot so that exactly the one at index is selected; an index past the dot count
     * leaves all of them unselected.
     */
    private void highlightDot(int index) {
        int count = dotLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView dotImageView = (ImageView) dotLayout.getChildAt(i);
            if (index == i) {
                dotImageView.setImageResource(R.drawable.dot_home_selected);
            } else {
                dotImageView.setImageResource(R.drawable.dot_home_unselected);
            }
        }
    }

    /**
     * A null call leaves the views unchanged. An alarmId above zero shows the set-alarm panel, and
     * any other value shows the not-set panel.
     */
    private void updateAlarmView(MorningCall morningCall) {
        if (null != morningCall) {
            if (morningCall.getAlarmId() > 0) {
                hasWakeUpView.setVisibility(View.VISIBLE);
                noWakeUpView.setVisibility(View.GONE);
                long timer = morningCall.getTimer();
                // a timer beyond one day in seconds is an absolute date
                if (timer > 86400L) {
                    weekView.setText(DateUtil.parseDate(timer * 1000, getString(R.string.m_yue_ri)));
                    alarmTimeView.setText(DateUtil.getSimpleTime(timer * 1000));
                } else {
                    weekView.setText(formatWeekDays(morningCall.getWeekArray()));
                    Util.getWeekArrayFromInteger(morningCall.getWeek());
                    // Example: timer 25200 is an offset of 25200 s (7 hours). It is converted to
                    // 25200000 ms and added to the base time from parse2016DatetimeToTime, and
                    // only the time of day is displayed.
                    long standTime = DateUtil.parse2016DatetimeToTime();
                    timer = standTime + timer * 1000;
                    alarmTimeView.setText(DateUtil.getSimpleTime(timer));
                }
            } else {
                hasWakeUpView.setVisibility(View.GONE);
                noWakeUpView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Days are 1-based indexes into DateUtil.WEEK_SIMPLE. Example: [1, 3, 5] gives the week prefix
     * followed by entries 0, 2 and 4, separated by full-width commas. A list of seven gives the
     * everyday string, and a null or empty list gives an empty string.
     */
    private String formatWeekDays(List<Integer> days) {
        if (days == null || days.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (days.size() == 7) {
            builder.append(getString(R.string.everyday));
        } else {
            builder.append(getString(R.string.week));
            String[] weekDays = DateUtil.WEEK_SIMPLE;
            int index = 0;
            for (Integer day : days) {
                if (day - 1 < weekDays.length) {
                    builder.append(weekDays[day - 1]);
                    // The comma is decided by position in the list, so a skipped out-of-range day
                    // can still leave a trailing separator.
                    if (index != days.size() - 1) {
                        builder.append("，");
                    }
                }
                index ++;
            }
        }
        return builder.toString();
    }

    private void showProgress() {
        if (progressView == null) {
            progressView = new ProgressView(this, "");
            progressView.show();
        }
    }

    /**
     * Setting the field to null lets the next showProgress create a fresh dialog.
     */
    private void hideProgress() {
        if (progressView != null) {
            progressView.hide();
            progressView = null;
        }
    }

    /**
     * Only page views the pager currently holds are updated. Each view carries its ViewHolder as
     * its tag and its MorningCallData under tag_second. The page whose srcid is playing gets the
     * stop icon, and all others get the play icon.
     */
    private void refreshPlayStatus() {
        int streamId = PlayUtil.getPlayingResId();
        int stopedId = PlayUtil.getStopedResId();
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            MorningCallPageAdapter.ViewHolder holder = (ViewHolder) (view.getTag());
            MorningCallData data = (MorningCallData) view.getTag(R.id.tag_second);
            if (streamId == data.getSrcid()) {
                holder.imTry.setImageResource(R.drawable.morning_children_stop);
            } else if (stopedId == data.getSrcid()) {
                holder.imTry.setImageResource(R.drawable.morning_children_play);
            } else {
                holder.imTry.setImageResource(R.drawable.morning_children_play);
            }
        }
    }
    
    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_STATE_CHANGE_PUSH_INCOMING");
        registerReceiver(statusReceiver, intentFilter);
    }
    
    private void unregisterStatusReceiver() {
        unregisterReceiver(statusReceiver);
    }
    
    /**
     * The tip is shown once, for the index stored by onTry. The list is cleared only when that
     * index is within the tips array, so an out-of-range index stays until a failure clears it.
     */
    private void showPlayTip() {
        if (pendingPlayPositions.size() > 0) {
            String[] tips = pageAdapter.getPlaTip();
            int index = pendingPlayPositions.get(0);
            if (index < tips.length) {
                Toaster.show(tips[index]);
                pendingPlayPositions.clear();
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result from the alarm settings screen that carries a MorningCall is used. It
        // replaces the stored call, so the next tap on the alarm panel edits the updated alarm.
        if (data != null) {
            switch (requestCode) {
                case INTENT_REQEST_CODE_ALARM :
                    Parcelable d = data.getParcelableExtra("KEY_SETRESULT_DATA");
                    if (d instanceof MorningCall) {
                        MorningCall morningCall = (MorningCall) d;
                        this.morningCall = morningCall;
                        updateAlarmView(morningCall);
                    }
                    break;

                default:
                    break;
            }
        }
    }
    
    @Override
    public void onDestroy() {
        // The dialog is dismissed before the window is torn down, and the receiver registered in
        // initViews is released here.
        hideProgress();
        super.onDestroy();
        unregisterStatusReceiver();
        pendingPlayPositions.clear();
    }

    @Override
    public void onMorningCallSuccess(MorningCallRsp morningCall) {
        if (morningCall != null) {
            MorningCallAlarm alarm = morningCall.getData();
            if (alarm != null) {
                List<MorningCall> list = alarm.getAlarms();
                if (list != null && !list.isEmpty()) {
                    MorningCall callData = list.get(0);
                    this.morningCall = callData;
                    List<MorningCallData> datas = callData.getList();
                    if (datas != null && !datas.isEmpty()) {
                        showMorningCalls(datas, true);
                        // Dots are rebuilt after the adapter is filled because createDots counts
                        // the adapter's pages. scrollToSource then runs after them because
                        // highlightDot reads the dot views.
                        createDots();
                        scrollToSource();
                        updateAlarmView(callData);
                        playModel.refreshMasterStatusDelaly();
                    }
                }
            }
        }
    }

    @Override
    public void onMorningCallFailed(VolleyError error) {

    }

    @Override
    public void onPlaySuccess () {
        playModel.refreshMasterStatusDelaly();
    }

    /**
     * Failures clear the pending index so that a later status update does not show a tip for a
     * play that never started.
     */
    @Override
    public void onPlayFailed (int what) {
        hideProgress();
        pendingPlayPositions.clear();
    }

    @Override
    public void onStopSuccess () {
        playModel.refreshMasterStatusDelaly();
    }

    @Override
    public void onStopFailed (int what) {
        hideProgress();
    }

    @Override
    public void onStatusPlay(PlayInfoData playInfoData) {
        hideProgress();
        refreshPlayStatus();
        showPlayTip();
    }

    @Override
    public void onStatusStop(PlayInfoData playInfoData) {
        hideProgress();
        refreshPlayStatus();
    }

    @Override
    public void onStatusFailed() {
        hideProgress();
        pendingPlayPositions.clear();
    }

    /**
     * Both alarm panels open the settings screen with request code INTENT_REQEST_CODE_ALARM. A
     * blank MorningCall is created when the server gave none, so the screen always receives an
     * object.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_has_wake_up:
            case R.id.rl_no_wake_up:
                if (morningCall == null) {
                    morningCall = new MorningCall();
                }
                ChildrenSettingWakeUpActivity.launch(this, INTENT_REQEST_CODE_ALARM,true,morningCall);
                EventAgent.onEvent("153");
                break;
            case R.id.im_right:
                ChildrenWakeUpHistoryActivity.launch(this, true);
                EventAgent.onEvent("157");
                break;
            case R.id.rl_guide:
                hideGuide();
                break;
            case R.id.butn_left:
                finish();
                break;
            default:
                break;
        }
        
    }
    
    /**
     * A push state-change broadcast asks PlayModel for a delayed status refresh, so the page icons
     * follow playback changes made outside this screen.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("BROADCAST_STATE_CHANGE_PUSH_INCOMING".equals(intent.getAction())) {
                    playModel.refreshMasterStatusDelaly();
                }
            }
        }
    };


}
