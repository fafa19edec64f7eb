package com.minonix.pudding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.ChildrenMusicHistoryRsp.ChildrenMusicHistoryData;
import com.minonix.pudding.playlist.ui.PlayPageActivity;
import com.minonix.pudding.spinnerwheel.AbstractWheel;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.view.RefreshLayout;
import com.minonix.pudding.view.SelectTimeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WakeUpCallTest extends ServerTest {

    /** The screen an intent opens, built with that intent. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity home() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Draws the screen once, as a frame on the device does (wheels learn their row height, scrolls move on). */
    private static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
    }

    /** Taps the row just below the middle of a wheel, which turns it on by one. */
    private static void turnOn(Activity activity, AbstractWheel wheel) {
        frame(activity);
        int before = wheel.getCurrentItem();
        float y = wheel.getHeight() / 2f + wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        for (int i = 0; i < 50 && wheel.getCurrentItem() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            frame(activity);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        frame(activity);
    }

    /** The page of the pager that shows the given title. */
    private static View page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.tv_title)).getText().toString())) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void morningCallsArePagedAndTriedOnTheRobot() {
        loggedInUser("9901", "secret1");
        String robotId = pairedRobot();
        Activity from = home();
        MorningCallActivity.launch(from);
        MorningCallActivity morning = open(MorningCallActivity.class, next(from));
        assertEquals("Wake-up call", text(morning, R.id.title));
        View guide = morning.findViewById(R.id.rl_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.VISIBLE, morning.findViewById(R.id.rl_bottom).getVisibility());

        ViewPager pager = morning.findViewById(R.id.viewpage);
        idleUntil(() -> page(pager, "Good morning, sun") != null);
        assertEquals(3, ((ViewGroup) morning.findViewById(R.id.ll_dot)).getChildCount());
        assertEquals(View.VISIBLE, morning.findViewById(R.id.rl_no_wake_up).getVisibility());
        ImageView tryIt = page(pager, "Good morning, sun").findViewById(R.id.im_try);
        assertEquals(R.drawable.morning_children_play, drawable(tryIt));

        tryIt.performClick();
        idleUntil(() -> "Your robot is singing the morning song".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("start Good morning, sun", server.contents().playing(robotId));
        assertEquals(R.drawable.morning_children_stop, drawable(tryIt));

        tryIt.performClick();
        idleUntil(() -> drawable(tryIt) == R.drawable.morning_children_play);
        assertEquals("pause Good morning, sun", server.contents().playing(robotId));

        MorningCallActivity.launch(from, 9002);
        MorningCallActivity again = open(MorningCallActivity.class, next(from));
        assertEquals(View.GONE, again.findViewById(R.id.rl_guide).getVisibility());
        ViewPager pages = again.findViewById(R.id.viewpage);
        idleUntil(() -> pages.getCurrentItem() == 1);
    }

    @Test
    public void bedtimeStoryPlaysAndGetsAOneTimeAlarm() {
        loggedInUser("9902", "secret1");
        String robotId = pairedRobot();
        Activity from = home();
        NightCallActivity.launch(from);
        NightCallActivity night = open(NightCallActivity.class, next(from));
        assertEquals("Bedtime story", text(night, R.id.title));
        night.findViewById(R.id.rl_guide).performClick();
        idleUntil(() -> text(night, R.id.tv_title).equals("《The sleepy moon》"));
        assertEquals("07:00", text(night, R.id.tv_time));
        ImageView play = night.findViewById(R.id.im_play_status);
        play.performClick();
        idleUntil(() -> "The robot is telling the bedtime story".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("start The sleepy moon", server.contents().playing(robotId));
        assertEquals(R.drawable.night_children_stop, drawable(play));

        night.findViewById(R.id.im_right).performClick();
        Intent history = next(night);
        assertEquals(ChildrenWakeUpHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertFalse(history.getBooleanExtra(ChildrenWakeUpHistoryActivity.KEY_FROM_MORNING, true));

        night.findViewById(R.id.rl_no_wake_up).performClick();
        ChildrenSettingWakeUpActivity setting = open(ChildrenSettingWakeUpActivity.class,
                shadowOf(night).peekNextStartedActivityForResult().intent);
        assertEquals("Bedtime story", text(setting, R.id.title));
        setting.findViewById(R.id.rl_one_times).performClick();
        assertEquals(View.GONE, setting.findViewById(R.id.ll_week).getVisibility());
        // the picker starts at the current time: the user turns it an hour on
        SelectTimeView picked = setting.findViewById(R.id.select_time);
        picked.setCurrentItem((picked.getHour() + 1) % 24, picked.getMin());
        setting.findViewById(R.id.butn_right).performClick();
        idleUntil(setting::isFinishing);
        shadowOf(night).receiveResult(shadowOf(night).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        String saved = server.wakeUps().alarms(robotId, "bedtime").get(0);
        assertTrue(saved.startsWith("0@"));
        long at = Long.parseLong(saved.substring(2)) * 1000;
        assertTrue(at > System.currentTimeMillis());
        String time = String.format("%02d:%02d", picked.getHour(), picked.getMin());
        assertEquals(time, text(night, R.id.tv_alarm_time));
        assertEquals(DateUtil.parseDate(at, "MMM d"), text(night, R.id.tv_week));

        NightCallActivity.launch(from);
        NightCallActivity again = open(NightCallActivity.class, next(from));
        idleUntil(() -> again.findViewById(R.id.rl_has_wake_up).getVisibility() == View.VISIBLE);
        assertEquals(time, text(again, R.id.tv_alarm_time));
        assertEquals(View.GONE, again.findViewById(R.id.rl_no_wake_up).getVisibility());
    }

    @Test
    public void weekdayWakeUpAlarmIsSetListedAndDeleted() {
        loggedInUser("9903", "secret1");
        String robotId = pairedRobot();
        Activity from = home();
        MorningCallActivity.launch(from);
        MorningCallActivity morning = open(MorningCallActivity.class, next(from));
        idleUntil(() -> page(morning.findViewById(R.id.viewpage), "Good morning, sun") != null);
        morning.findViewById(R.id.rl_no_wake_up).performClick();
        ChildrenSettingWakeUpActivity setting = open(ChildrenSettingWakeUpActivity.class,
                shadowOf(morning).peekNextStartedActivityForResult().intent);
        assertEquals(View.GONE, setting.findViewById(R.id.ll_delete).getVisibility());
        ViewGroup week = setting.findViewById(R.id.ll_week);
        for (int day = 0; day < 5; day++) {
            week.getChildAt(day).performClick();
        }
        setting.findViewById(R.id.butn_right).performClick();
        assertEquals("Pick at least one day", ShadowToast.getTextOfLatestToast());
        assertTrue(server.wakeUps().alarms(robotId, "morning").isEmpty());

        week.getChildAt(0).performClick();
        week.getChildAt(2).performClick();
        week.getChildAt(4).performClick();
        SelectTimeView picker = setting.findViewById(R.id.select_time);
        int hour = picker.getHour();
        turnOn(setting, (AbstractWheel) picker.getChildAt(0));
        assertEquals((hour + 1) % 24, picker.getHour());
        setting.findViewById(R.id.butn_right).performClick();
        idleUntil(setting::isFinishing);
        long timer = picker.getHour() * 3600L + picker.getMin() * 60L;
        assertEquals(Collections.singletonList("21@" + timer), server.wakeUps().alarms(robotId, "morning"));
        shadowOf(morning).receiveResult(shadowOf(morning).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        String time = String.format("%02d:%02d", picker.getHour(), picker.getMin());
        assertEquals(time, text(morning, R.id.tv_alarm_time));
        assertEquals("Every Mon，Wed，Fri", text(morning, R.id.tv_week));

        MorningCallActivity.launch(from);
        MorningCallActivity again = open(MorningCallActivity.class, next(from));
        idleUntil(() -> again.findViewById(R.id.rl_has_wake_up).getVisibility() == View.VISIBLE);
        assertEquals(time, text(again, R.id.tv_alarm_time));
        assertEquals("Every Mon，Wed，Fri", text(again, R.id.tv_week));
        again.findViewById(R.id.rl_has_wake_up).performClick();
        ChildrenSettingWakeUpActivity edit = open(ChildrenSettingWakeUpActivity.class,
                shadowOf(again).peekNextStartedActivityForResult().intent);
        SelectTimeView shown = edit.findViewById(R.id.select_time);
        assertEquals(picker.getHour(), shown.getHour());
        edit.findViewById(R.id.ll_delete).performClick();
        idleUntil(edit::isFinishing);
        assertTrue(server.wakeUps().alarms(robotId, "morning").isEmpty());
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_no_wake_up).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.rl_has_wake_up).getVisibility());
    }

    @Test
    public void historyIsPagedPlayedAndCollected() {
        String userId = loggedInUser("9904", "secret1").getUserId();
        String robotId = pairedRobot();
        for (int i = 0; i < 12; i++) {
            server.wakeUps().ring(robotId, "morning");
        }
        Activity from = home();
        MorningCallActivity.launch(from);
        MorningCallActivity morning = open(MorningCallActivity.class, next(from));
        morning.findViewById(R.id.im_right).performClick();
        ChildrenWakeUpHistoryActivity history = open(ChildrenWakeUpHistoryActivity.class, next(morning));
        assertEquals("Wake-up history", text(history, R.id.title));
        ListView list = history.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("12 in all", text(history, R.id.tv_total));

        list.setSelection(9);
        idleUntil(() -> list.getLastVisiblePosition() == 9);
        RefreshLayout refresh = history.findViewById(R.id.swipe);
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 50, 100, 0));
        idleUntil(() -> list.getAdapter().getCount() == 12);
        ChildrenMusicHistoryData last = (ChildrenMusicHistoryData) list.getAdapter().getItem(11);
        assertEquals("Morning song 1", last.getTitle());

        list.setSelection(0);
        idleUntil(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
        ImageView collect = list.getChildAt(0).findViewById(R.id.iv_collection);
        assertEquals(R.drawable.icon_fav_unselected, drawable(collect));
        collect.performClick();
        idleUntil(() -> drawable((ImageView) list.getChildAt(0).findViewById(R.id.iv_collection))
                == R.drawable.icon_fav_selected);
        assertEquals(1, server.contents().collected(userId, 1));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent player = next(history);
        assertEquals(PlayPageActivity.class.getName(), player.getComponent().getClassName());
        HomePageCenterData played = player.getParcelableExtra("EXTRA_DATA");
        assertEquals("Morning song 12", played.getTitle());
        assertTrue(played.getFavoriteId() > 0);

        ((ImageView) list.getChildAt(0).findViewById(R.id.iv_collection)).performClick();
        idleUntil(() -> drawable((ImageView) list.getChildAt(0).findViewById(R.id.iv_collection))
                == R.drawable.icon_fav_unselected);
        assertEquals(0, server.contents().collected(userId, 1));
    }
}
