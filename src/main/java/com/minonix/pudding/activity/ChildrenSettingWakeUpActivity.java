/*
 * Lets the user create, edit or delete one children's alarm, either the wake-up kind or the
 * bedtime kind, chosen by an intent flag. The screen is started for a result, optionally with an
 * existing alarm; an alarmId above zero means editing. The time picker, a repeat/one-time checkbox
 * pair and a row of weekday toggles all feed buildSettingRequest. ChildrenWakeUpModel then calls
 * back onSetting* or onDelete*, and on success the alarm goes back to the caller and the screen
 * finishes. selectedWeeks is shared state that the weekday buttons, the mode switch and
 * submitAlarm all change.
 */
package com.minonix.pudding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.home.model.ChildrenWakeUpModel;
import com.minonix.pudding.model.ChildrenDeleteAlarmReq;
import com.minonix.pudding.model.ChildrenSettingAlarmReq;
import com.minonix.pudding.model.ChildrenSettingAlarmRsp;
import com.minonix.pudding.model.MorningCallRsp;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.silding.IntentUtils;
import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.SelectTimeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 设置儿童叫早 / 儿童睡前
 *
 */
public class ChildrenSettingWakeUpActivity extends BaseActivity implements View.OnClickListener,
    ChildrenWakeUpModel.OnChildrenAlarmListener {
  /** 是否是儿童叫早 */
  public static final String KEY_FROM_MORRING_CAL = "KEY_FROM_MORRING_CALL";
  public static final String KEY_DATA = "KEY_DATA";
  public static final String KEY_SET_RESULT_DATA = "KEY_SETRESULT_DATA";
  /**
   * Splits stored timer values in updateTimeView. Values above 86400 are read as absolute epoch
   * seconds of a one-time alarm. Values at or below it are read as a seconds offset added to the
   * DateUtil base time.
   */
  public static final int ONE_DAY_SECOND = 24 * 60 * 60;

  /** 设置星期按钮的 layout */
  private LinearLayout weekLayout;
  private RelativeLayout repeatLayout;
  private RelativeLayout oneTimeLayout;
  private CheckBox repeatCheckBox;
  private CheckBox oneTimeCheckBox;
  private SelectTimeView timePicker;
  private ProgressView progressView;
  private ChildrenWakeUpModel wakeUpModel;
  /** 处理页面标题 */
  private boolean fromMorningCall;
  /**
   * Holds day numbers from 1 to weekNames.length. For an existing alarm it is replaced by that
   * alarm's week list.
   */
  private List<Integer> selectedWeeks = new ArrayList<>();
  /**
   * Stays 0 when no alarm was passed, which means a new alarm; above zero shows the delete row and
   * picks the "modify" failure text.
   */
  private int alarmId;
  /**
   * Holds the server value in seconds when editing; for a new alarm updateTimeView overwrites it
   * with the current milliseconds, which only seed the picker.
   */
  private long timer;
  private View deleteView;
  private String[] weekNames;

  /**
   * morningCall may be null to create a new alarm; the caller receives the saved or deleted alarm
   * in onActivityResult under requestCode.
   */
  public static void launch(Activity activity, int requestCode, boolean morringCall,
      MorningCallRsp.MorningCall morningCall) {
    Intent intent = new Intent(activity, ChildrenSettingWakeUpActivity.class);
    intent.putExtra(KEY_FROM_MORRING_CAL, morringCall);
    intent.putExtra(KEY_DATA, morningCall);
    IntentUtils.getInstance().startActivityForResult(activity, intent, requestCode, true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_children_setting_wake_up);
    initDatas();
    initViews();
  }

  private void initDatas() {
    Intent intent = getIntent();
    if (intent != null) {
      fromMorningCall = intent.getBooleanExtra(KEY_FROM_MORRING_CAL, false);
      // Without a passed alarm the fields keep their defaults: id 0, an empty week list and timer
      // 0.
      MorningCallRsp.MorningCall morningCall = (MorningCallRsp.MorningCall) intent.getParcelableExtra(KEY_DATA);
      if (morningCall != null) {
        alarmId = morningCall.getAlarmId();
        selectedWeeks = morningCall.getWeekArray();
        timer = morningCall.getTimer();
      }
    }
  }

  private void initViews() {
    weekNames = getResources().getStringArray(R.array.week);
    findViewById(R.id.butn_left).setOnClickListener(this);
    TextView titleView = (TextView) findViewById(R.id.title);
    if (fromMorningCall) {
      titleView.setText(getString(R.string.title_activity_morning_call));
    } else {
      titleView.setText(getString(R.string.title_activity_night_call));
    }
    TextView rightButton = (TextView) findViewById(R.id.butn_right);
    rightButton.setText(R.string.butn_save);
    rightButton.setVisibility(View.VISIBLE);
    rightButton.setOnClickListener(this);

    wakeUpModel = new ChildrenWakeUpModel(this);
    timePicker = (SelectTimeView) findViewById(R.id.select_time);
    repeatLayout = (RelativeLayout) findViewById(R.id.rl_repeat);
    repeatCheckBox = (CheckBox) findViewById(R.id.checkbox_repeat);
    oneTimeCheckBox = (CheckBox) findViewById(R.id.checkbox_onetime);
    oneTimeLayout = (RelativeLayout) findViewById(R.id.rl_one_times);
    weekLayout = (LinearLayout) findViewById(R.id.ll_week);
    // A new alarm starts with days 1 to 5 selected; this must run before the buttons are styled so
    // they render as selected.
    if (alarmId <= 0) {
      selectAllWeekdays();
    }
    // Buttons must exist before updateWeekButtons, which does nothing unless the child count
    // equals weekNames.length.
    addWeekButtons();
    updateWeekButtons();

    repeatLayout.setOnClickListener(this);
    oneTimeLayout.setOnClickListener(this);

    deleteView = findViewById(R.id.ll_delete);
    deleteView.setOnClickListener(this);
    // Runs last because it toggles deleteView, which is looked up just above.
    updateTimeView();
  }

  private void selectAllWeekdays() {
    for (int i = 1; i <= 5; i++) {
      if (!selectedWeeks.contains(i)) {
        selectedWeeks.add(i);
      }
    }
  }

  private void updateTimeView() {
    if (alarmId > 0) {
      deleteView.setVisibility(View.VISIBLE);
      // Example: timer 1700000000 is above 86400, so one-time mode is checked, the week row hidden
      // and the picker set to that instant's local hour and minute; timer 27000 instead adds
      // 27,000,000 ms to the DateUtil base.
      if (timer > ONE_DAY_SECOND) {
        updateModeChecks(R.id.rl_one_times);
        weekLayout.setVisibility(View.GONE);
        timePicker.setCurrentItem(getHourOfMillis(1000 * timer), getMinuteOfMillis(1000 * timer));
      } else {
        long totalTimer = DateUtil.parse2016DatetimeToTime() + 1000 * timer;
        timePicker.setCurrentItem(getHourOfMillis(totalTimer), getMinuteOfMillis(totalTimer));
      }
    } else {
      deleteView.setVisibility(View.GONE);
      // The unit here is milliseconds, unlike the server seconds; the value is used only to show
      // the current time.
      timer = System.currentTimeMillis();
      timePicker.setCurrentItem(getHourOfMillis(timer), getMinuteOfMillis(timer));
    }
  }

  /**
   * Builds one equal-weight toggle per week name, numbered i + 1, with a 5dp gap after every
   * button but the last; a tap flips that number in selectedWeeks and restyles the whole row.
   */
  private void addWeekButtons() {
    int count = weekNames.length;
    int padding = Util.dip2px(this, 5.0F);
    for (int i = 0; i < count; i++) {
      final int weekNumber = i + 1;
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
      final TextView textView = new TextView(this);
      textView.setText(weekNames[i]);
      textView.setGravity(Gravity.CENTER);
      textView.setPadding(0, padding, 0, padding);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
      if (i != count - 1) {
        params.rightMargin = padding;
      }
      textView.setLayoutParams(params);
      // 默认未选择
      styleWeekUnselected(textView);
      textView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (selectedWeeks.contains(weekNumber)) {
            // The cast selects remove(Object); without it weekNumber 3 would remove the element at
            // index 3 instead of the value 3.
            selectedWeeks.remove((Integer) weekNumber);
          } else {
            selectedWeeks.add(weekNumber);
          }
          updateWeekButtons();
        }
      });
      weekLayout.addView(textView);
    }
  }

  private void updateWeekButtons() {
    int count = weekNames.length;
    // Guards against styling before addWeekButtons has filled the row.
    if (weekLayout.getChildCount() != count) {
      return;
    }
    for (int i = 0; i < count; i++) {
      TextView textView = (TextView) weekLayout.getChildAt(i);
      if (selectedWeeks.contains(i + 1)) {
        styleWeekSelected(textView);
      } else {
        styleWeekUnselected(textView);
      }
    }
  }

  private void styleWeekSelected(TextView textView) {
    textView.setTextColor(getResources().getColor(R.color.white));
    textView.setBackgroundResource(R.drawable.shape_week_select);
  }

  private void styleWeekUnselected(TextView textView) {
    textView.setTextColor(getResources().getColor(R.color.color_c2c2c6));
    textView.setBackgroundResource(R.drawable.shape_week_un_select);
  }

  /**
   * 重复播放和单次播放按钮
   */
  private void updateModeChecks(int id) {
    // Checks only the box that matches id; any other id unchecks both.
    repeatCheckBox.setChecked(id == R.id.rl_repeat);
    oneTimeCheckBox.setChecked(id == R.id.rl_one_times);
  }

  /**
   * Switching to repeat adds days 1 to 5 to whatever is already selected. Switching to one-time
   * empties the list, so one-time requests carry no weeks.
   */
  private void onModeChanged(int id) {
    if (id == R.id.rl_repeat) {
      weekLayout.setVisibility(View.VISIBLE);
      selectAllWeekdays();
      updateWeekButtons();
    } else {
      weekLayout.setVisibility(View.GONE);
      selectedWeeks.clear();
      updateWeekButtons();
    }
  }

  private void submitAlarm() {
    // Only repeat mode needs a weekday; one-time saves go through with an empty list.
    if (repeatCheckBox.isChecked() && selectedWeeks.isEmpty()) {
      Toaster.show(getString(R.string.select_week));
      return;
    }
    // Sends days in ascending order, e.g. toggles made as [3, 1, 5] become [1, 3, 5].
    Collections.sort(selectedWeeks);
    ChildrenSettingAlarmReq req = buildSettingRequest();
    showProgress();
    wakeUpModel.settingChildrenAlarm(req);
  }

  /**
   * Reads the live UI state; onSettingSuccess calls it again, so the returned alarm reflects the
   * picker and weeks at response time.
   */
  private ChildrenSettingAlarmReq buildSettingRequest() {
    ChildrenSettingAlarmReq req = new ChildrenSettingAlarmReq();
    if (fromMorningCall) {
      req.setMorringType();
    } else {
      req.setBedTimeType();
    }
    req.setWeek(selectedWeeks);
    req.setTimer(computeAlarmTimer());
    req.setId(alarmId);
    return req;
  }

  /**
   * 计算设置的时钟显示的时间
   */
  private long computeAlarmTimer() {
    if (repeatCheckBox.isChecked()) {
      // Repeat alarms are seconds since midnight, e.g. 07:30 gives 7*3600 + 30*60 = 27000.
      return (long) timePicker.getHour() * 3600 + (long) timePicker.getMin() * 60;
    }
    // One-time alarms are today's date at the picked time; if that has already passed, tomorrow's.
    // For example, at 22:00 a pick of 06:30 gives next day 06:30. The result is in epoch seconds,
    // and the division drops the leftover milliseconds.
    Calendar selectTime = Calendar.getInstance();
    selectTime.setTimeInMillis(System.currentTimeMillis());
    selectTime.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
    selectTime.set(Calendar.MINUTE, timePicker.getMin());
    selectTime.set(Calendar.SECOND, 0);
    if (selectTime.getTimeInMillis() < System.currentTimeMillis()) {
      selectTime.add(Calendar.DATE, 1);
    }
    return selectTime.getTimeInMillis() / 1000;
  }

  private int getHourOfMillis(long millis) {
    // Zero yields 0 directly instead of the local hour of the epoch, which is not 0 outside UTC.
    if (millis == 0) {
      return 0;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(millis);
    return cal.get(Calendar.HOUR_OF_DAY);
  }

  private int getMinuteOfMillis(long millis) {
    if (millis == 0) {
      return 0;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(millis);
    return cal.get(Calendar.MINUTE);
  }

  /**
   * 删除 alarm
   */
  private void deleteAlarm() {
    // Does nothing for a new alarm, whose delete row is hidden anyway.
    if (alarmId > 0) {
      ChildrenDeleteAlarmReq req = new ChildrenDeleteAlarmReq();
      req.setAlarmId(alarmId);
      showProgress();
      wakeUpModel.deleteChildrenAlarm(req);
    }
  }

  private void showProgress() {
    // Keeps at most one dialog; hideProgress nulls the field so the next request can show a new
    // one.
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

  private void returnResult(ChildrenSettingAlarmReq req) {
    // Converts the request into the parcelable shape the caller reads back under
    // KEY_SET_RESULT_DATA.
    MorningCallRsp.MorningCall morningCall = new MorningCallRsp.MorningCall();
    morningCall.copySettingAlarmReq(req);
    Intent intent = new Intent();
    intent.putExtra(KEY_SET_RESULT_DATA, morningCall);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onSettingSuccess(ChildrenSettingAlarmRsp rsp) {
    hideProgress();
    // If the response or its data is null, the spinner hides but the screen stays open with no
    // message.
    if (rsp != null) {
      ChildrenSettingAlarmRsp.ChildrenSettingAlarm data = rsp.getData();
      if (data != null) {
        ChildrenSettingAlarmReq req = buildSettingRequest();
        // The server's alarm_id replaces the local id, which is 0 for a newly created alarm.
        req.setId(data.getAlarm_id());
        returnResult(req);
      }
    }
  }

  @Override
  public void onSettingFailed(VolleyError error) {
    hideProgress();
    // Edit mode (alarmId > 0) picks the modify text, otherwise the add text; it is passed to
    // VolleyErrorHelper with the error.
    String msg = alarmId > 0 ? getString(R.string.modify_children_alarm_failed)
        : getString(R.string.add_children_alarm_failed);
    Toaster.show(VolleyErrorHelper.getMessage(getApplicationContext(), error, msg));
  }

  @Override
  public void onDeleteSuccess() {
    hideProgress();
    // Deletion reports a MorningCall copied from a freshly constructed request rather than from
    // the deleted alarm.
    returnResult(new ChildrenSettingAlarmReq());
  }

  @Override
  public void onDeleteFailed(VolleyError error) {
    hideProgress();
    Toaster.show(VolleyErrorHelper.getMessage(getApplicationContext(), error,
        getString(R.string.delete_children_alarm_failed)));
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.butn_left:
        finish();
        break;
      case R.id.rl_repeat:
        updateModeChecks(R.id.rl_repeat);
        onModeChanged(R.id.rl_repeat);
        break;
      case R.id.butn_right:
        // 保存
        submitAlarm();
        break;
      case R.id.ll_delete:
        // 删除
        deleteAlarm();
        break;
      case R.id.rl_one_times:
        updateModeChecks(R.id.rl_one_times);
        onModeChanged(R.id.rl_one_times);
        break;
      default:
        break;
    }
  }
}
