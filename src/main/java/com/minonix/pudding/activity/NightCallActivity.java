/*
 * Shows the bedtime audio item and its alarm for the current master, and lets the user play or
 * stop that item on the device or open alarm settings and history. initViews asks
 * ChildrenWakeUpModel for the bedtime data, whose success callback fills in the title, length and
 * alarm and then asks PlayModel to refresh the master's play status. PlayModel's play, stop and
 * status callbacks hide the progress view and refresh the play icon, which compares the playing
 * resource id with srcId. srcId stays 0 until data arrives, so playing does nothing before that.
 * Alarm edits come back through onActivityResult, and a state-change broadcast receiver,
 * registered in initViews and unregistered in onDestroy, triggers status refreshes.
 */
package com.minonix.pudding.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.home.model.ChildrenWakeUpModel;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.MorningCallReq;
import com.minonix.pudding.model.MorningCallRsp;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.playlist.ui.PlayModel;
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

public class NightCallActivity extends BaseActivity implements View.OnClickListener,
        ChildrenWakeUpModel.OnMorningCallWakeUpListener,
        PlayModel.OnPlayInterface {
    /**
     * Request code for the alarm settings screen; onActivityResult only handles results carrying
     * this code.
     */
    public static final int INTENT_REQEST_CODE_ALARM = 101;
    private TextView weekView;
    private ProgressView progressView;

    private ChildrenWakeUpModel wakeUpModel;
    private PlayModel playModel;
    /**
     * The first alarm from the server response, or the result returned by the settings screen.
     * Clicking the alarm area creates an empty one when it is still null.
     */
    private MorningCallRsp.MorningCall currentCall;
    private TextView titleView;
    private TextView timeView;
    private ImageView playStatusView;
    private View guideLayout;
    private ImageView cdView;
    private View bottomLayout;

    /**
     * Resource id of the bedtime item; 0 until showCallData runs, and togglePlay acts only when it
     * is above 0.
     */
    private int srcId;
    private View hasWakeUpLayout;
    private View noWakeUpLayout;
    private TextView alarmTimeView;
    /**
     * Holds srcId after a play request, so that the next play status shows the wake-up toast
     * exactly once; showWakeUpToast then clears it.
     */
    private List<Integer> wakeUpPlayIds;
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A state-change push asks PlayModel for a delayed status refresh, whose callbacks
                // then update the icon.
                if ("BROADCAST_STATE_CHANGE_PUSH_INCOMING".equals(intent.getAction())) {
                    playModel.refreshMasterStatusDelaly();
                }
            }
        }
    };

    public static void launch(Activity activity) {
        Intent dailyIntent = new Intent(activity, NightCallActivity.class);
        IntentUtils.getInstance().startActivity(activity, dailyIntent, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_call);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.butn_left).setOnClickListener(this);
        // A local header title, separate from the titleView field assigned below, which shows the
        // item's title.
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.title_activity_night_call));
        ImageView rightView = (ImageView) findViewById(R.id.im_right);
        rightView.setImageResource(R.drawable.english_icon_history);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        playStatusView = (ImageView) findViewById(R.id.im_play_status);
        playStatusView.setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        guideLayout = findViewById(R.id.rl_guide);
        guideLayout.setOnClickListener(this);
        bottomLayout = findViewById(R.id.rl_bottom);
        noWakeUpLayout = findViewById(R.id.rl_no_wake_up);
        noWakeUpLayout.setOnClickListener(this);
        hasWakeUpLayout = findViewById(R.id.rl_has_wake_up);
        hasWakeUpLayout.setOnClickListener(this);
        alarmTimeView = (TextView) findViewById(R.id.tv_alarm_time);
        weekView = (TextView) findViewById(R.id.tv_week);
        cdView = (ImageView) findViewById(R.id.im_cd);
        wakeUpModel = new ChildrenWakeUpModel(this);
        playModel = new PlayModel(this);
        wakeUpPlayIds = new ArrayList<>();
        requestMorningCall();
        SharedPreferencesUtil.setBooleanValue("SP_BEDTIME_NEED_SHOW", false);
        Intent homePageRequest = new Intent("BROADCAST_REFRESH_HOMEPAGE_CENTER_DATA");
        GlobalApplication.mApp.sendBroadcast(homePageRequest);
        registerStateReceiver();
        checkGuide();
        setupCdLayout();
    }

    /**
     * After layout, sets the width to keep the drawable's aspect ratio at the view's laid-out
     * height. For example, a 400x200 bitmap in a view 150 high gives w = 400*150/200 = 300. The
     * listener removes itself after the first pass, so this runs once, using the API 16 method
     * name or the older one.
     */
    private void setupCdLayout() {
        ViewTreeObserver observer = cdView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.english_night_budding_cd);
                int w = (int) ((float) (bitmap.getWidth() * cdView.getHeight()) / bitmap.getHeight());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, cdView.getHeight());
                cdView.setLayoutParams(params);
                if (bitmap != null) {
                    bitmap.recycle();
                }

                if (Build.VERSION.SDK_INT >= 16) {
                    cdView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    cdView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Uses the stored guide flag: before the first dismissal the guide overlay is shown and the
     * bottom area hidden; afterwards, hideGuide runs directly.
     */
    private void checkGuide() {
        boolean isGuided = DBUtil.isNightCallGuided();
        if (!isGuided) {
            showGuide();
        } else {
            hideGuide();
        }
    }

    private void showGuide() {
        guideLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Saves the guide flag on every call, including the call from checkGuide when the flag is
     * already stored.
     */
    private void hideGuide() {
        guideLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);

        DBUtil.saveGuideToDB("FALG_NIGHT_CALL");
    }

    private void requestMorningCall() {
        MorningCallReq req = new MorningCallReq();
        req.setBedTimeType();
        // Progress is shown only once the guide has been dismissed; on the first visit the guide
        // overlay is shown without a progress view.
        if (DBUtil.isNightCallGuided()) {
            showProgress();
        }
        wakeUpModel.getMorningCall(req);
    }

    private void showCallData(MorningCallRsp.MorningCallData data) {
        // srcId must be set before refreshPlayIcon, which compares the playing resource id against
        // it.
        srcId = data.getSrcid();
        titleView.setText("《" + data.getTitle() + "》");
        String time = DateUtil.formatPlayTotalTime(data.getLength());
        timeView.setText(time);
        playStatusView.setVisibility(View.VISIBLE);
        refreshPlayIcon();
    }

    /**
     * An alarm id above 0 means an alarm exists. A timer above 86400 is used as an absolute time
     * in seconds (for example 1,700,000,000 becomes 1,700,000,000,000 ms) and shown as a date and
     * time. A smaller timer is an offset in seconds: 27000 adds 27,000,000 ms (7.5 hours) to the
     * base from parse2016DatetimeToTime, and the days come from the week list.
     */
    private void showCallAlarm(MorningCallRsp.MorningCall callData) {
        if (callData != null) {
            int id = callData.getAlarmId();
            if (id > 0) {
                hasWakeUpLayout.setVisibility(View.VISIBLE);
                noWakeUpLayout.setVisibility(View.GONE);
                long period = callData.getTimer();
                if (period > 86400L) {
                    weekView.setText(DateUtil.parseDate(period * 1000L, getString(R.string.m_yue_ri)));
                    alarmTimeView.setText(DateUtil.getSimpleTime(period * 1000));
                } else {
                    List<Integer> weekArray = callData.getWeekArray();
                    weekView.setText(formatRepeatDays(weekArray));
                    Util.getWeekArrayFromInteger(callData.getWeek());
                    period = DateUtil.parse2016DatetimeToTime() + period * 1000L;
                    alarmTimeView.setText(DateUtil.getSimpleTime(period));
                }
            } else {
                hasWakeUpLayout.setVisibility(View.GONE);
                noWakeUpLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An empty or null list gives "", and seven days give the "everyday" text. Otherwise the
     * "week" prefix is followed by WEEK_SIMPLE[day-1] for each 1-based day, separated by
     * full-width commas; for example, [1,3] gives the prefix plus WEEK_SIMPLE[0], "，" and
     * WEEK_SIMPLE[2]. Days past the table are skipped, but the counter still advances.
     */
    private String formatRepeatDays(List<Integer> weekArray) {
        if (weekArray == null || weekArray.isEmpty()) {
            return "";
        }
        StringBuilder repeat = new StringBuilder();
        if (weekArray.size() == 7) {
            repeat.append(getString(R.string.everyday));
        } else {
            repeat.append(getString(R.string.week));
            String[] week = DateUtil.WEEK_SIMPLE;
            int i = 0;
            for (Integer day : weekArray) {
                if (day - 1 < week.length) {
                    repeat.append(week[day.intValue() - 1]);
                    if (i != weekArray.size() - 1) {
                        repeat.append("，");
                    }
                }
                i++;
            }
        }
        return repeat.toString();
    }

    private void showProgress() {
        // Created lazily and then reused, so repeated requests share a single progress view.
        if (progressView == null) {
            progressView = new ProgressView(this, "");
        }
        progressView.show();
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.hide();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butn_left:
                finish();
                break;
            case R.id.im_right:
                ChildrenWakeUpHistoryActivity.launch(this, false);
                EventAgent.onEvent("162");
                break;
            case R.id.im_play_status:
                togglePlay();
                break;
            case R.id.rl_guide:
                hideGuide();
                break;
            case R.id.rl_no_wake_up:
            case R.id.rl_has_wake_up:
                // Ensures the settings screen always receives a MorningCall object, even before
                // any alarm has been loaded.
                if (currentCall == null) {
                    currentCall = new MorningCallRsp.MorningCall();
                }
                ChildrenSettingWakeUpActivity.launch(this, INTENT_REQEST_CODE_ALARM, false, currentCall);
                EventAgent.onEvent("160");
                break;
        }
    }

    private void refreshPlayIcon() {
        int curId = PlayUtil.getPlayingResId();
        int stopId = PlayUtil.getStopedResId();
        // Shows the stop icon only while the playing resource is this item; every other state
        // shows the play icon.
        if (curId == srcId) {
            playStatusView.setImageResource(R.drawable.night_children_stop);
        } else if (stopId == srcId) {
            playStatusView.setImageResource(R.drawable.night_children_play);
        } else {
            playStatusView.setImageResource(R.drawable.night_children_play);
        }
    }

    private void togglePlay() {
        if (srcId > 0) {
            HomePageCenterData homePageCenterData = new HomePageCenterData();
            homePageCenterData.setId(srcId);
            showProgress();
            // Stops only when a playing cache exists and the playing id is this item; otherwise it
            // starts playback and records srcId so the next play status shows the wake-up toast.
            // The progress view shown above is hidden by the status or failure callbacks.
            if (!TextUtils.isEmpty(PlayUtil.getPlayingCache()) &&
                    PlayUtil.getPlayingResId() == srcId) {
                playModel.stopResource(homePageCenterData);
            } else {
                playModel.playResource(homePageCenterData, 10, false);
                EventAgent.onEvent("161");
                wakeUpPlayIds.clear();
                wakeUpPlayIds.add(srcId);
            }
        }
    }

    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_STATE_CHANGE_PUSH_INCOMING");
        registerReceiver(stateReceiver, filter);
    }

    private void unregisterStateReceiver() {
        unregisterReceiver(stateReceiver);
    }

    private void showWakeUpToast() {
        if (wakeUpPlayIds.size() > 0) {
            String toast = getString(R.string.bedtime_wake_up_play_toast);
            Toaster.show(toast);
            wakeUpPlayIds.clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; any returned data whose extra is a MorningCall replaces
        // currentCall and refreshes the alarm area.
        if (data != null) {
            switch (requestCode) {
                case INTENT_REQEST_CODE_ALARM: {
                    Parcelable parcelable = data.getParcelableExtra("KEY_SETRESULT_DATA");
                    if (parcelable instanceof MorningCallRsp.MorningCall) {
                        MorningCallRsp.MorningCall result = (MorningCallRsp.MorningCall) parcelable;
                        currentCall = result;
                        showCallAlarm(currentCall);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The progress view is dismissed before super.onDestroy, then the receiver registered in
        // initViews is removed.
        if (progressView != null) {
            progressView.dismiss();
        }
        super.onDestroy();
        unregisterStateReceiver();
        wakeUpPlayIds.clear();
    }

    @Override
    public void onMorningCallSuccess(MorningCallRsp response) {
        hideProgress();
        if (response != null) {
            MorningCallRsp.MorningCallAlarm alarm = response.getData();
            if (alarm != null) {
                List<MorningCallRsp.MorningCall> morningCalls = alarm.getAlarms();
                if (morningCalls != null && !morningCalls.isEmpty()) {
                    currentCall = morningCalls.get(0);
                    List<MorningCallRsp.MorningCallData> datas = currentCall.getList();
                    if (datas != null && !datas.isEmpty()) {
                        showCallData(datas.get(0));
                    }
                    showCallAlarm(currentCall);
                    playModel.refreshMasterStatusDelaly();
                }
            }
        }
    }

    @Override
    public void onMorningCallFailed(VolleyError error) {
        hideProgress();
        String message = "";
        VolleyErrorHelper.errorTip(error, message);
    }

    @Override
    public void onPlaySuccess() {
        // Play and stop successes leave the progress view up; it is hidden when the refreshed
        // status arrives in onStatusPlay, onStatusStop or onStatusFailed.
        playModel.refreshMasterStatusDelaly();
    }

    @Override
    public void onPlayFailed(int error) {
        hideProgress();
    }

    @Override
    public void onStopSuccess() {
        playModel.refreshMasterStatusDelaly();
    }

    @Override
    public void onStopFailed(int error) {
        hideProgress();
    }

    @Override
    public void onStatusPlay(PlayInfoData status) {
        // A play status also delivers the pending wake-up toast when togglePlay has just started
        // this item.
        hideProgress();
        refreshPlayIcon();
        showWakeUpToast();
    }

    @Override
    public void onStatusStop(PlayInfoData status) {
        hideProgress();
        refreshPlayIcon();
    }

    @Override
    public void onStatusFailed() {
        hideProgress();
    }
}
