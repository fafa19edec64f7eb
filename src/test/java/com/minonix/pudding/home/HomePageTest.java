package com.minonix.pudding.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.activity.LauncherActivity;
import com.minonix.pudding.activity.MorningCallActivity;
import com.minonix.pudding.activity.NightCallActivity;
import com.minonix.pudding.activity.AboutMeActivity;
import com.minonix.pudding.activity.MemberManagerActivity;
import com.minonix.pudding.activity.MsgCenterActivity;
import com.minonix.pudding.activity.NearTTSActivity;
import com.minonix.pudding.activity.OpinionActivity;
import com.minonix.pudding.activity.SettingNomalActivity;
import com.minonix.pudding.activity.SettingUserActivity;
import com.minonix.pudding.collection.ui.CollectionPlayMusicActivity;
import com.minonix.pudding.dialog.HomeOperateDialog;
import com.minonix.pudding.dynamics.ui.FamilyDynamicsActivity;
import com.minonix.pudding.gallery.ui.PuddingGalleryActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiFirstActivity;
import com.minonix.pudding.home.manager.HomePageDataManager;
import com.minonix.pudding.service.PollingQueryService;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.imageloader.PicLoader;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.model.data.GuideDB;
import com.minonix.pudding.newstructure.view.interactivestory.InteractiveStoryListActivity;
import com.minonix.pudding.playlist.ui.PlayListActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.DBUtil;
import com.minonix.pudding.util.GuideDBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends ServerTest {

    @Test
    public void launcherOpensHomeWithTheRobotAndItsGrid() {
        loggedInUser("9501", "secret1");
        String robotId = pairedRobot();
        HomePageActivity home = homeFromLauncher();
        assertEquals(robotId, text(home, R.id.homepage_pudding_name));
        assertEquals("Tap an icon below to start", text(home, R.id.homepage_top_state_tv));
        assertEquals(List.of("Lullaby", "Tell a joke", "Wake-up call", "Bedtime story", "Story time", "Songs"),
                cells(home));
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.center_viewpager_index)).getChildCount());
    }

    @Test
    public void tappingACellDoesWhatItsActSays() {
        loggedInUser("9502", "secret1");
        String robotId = pairedRobot();
        int refreshes = detailRefreshes();
        HomePageActivity home = homeFromLauncher();
        // home's start asks for the robot's detail twice: both answers are in before the tap
        idleUntil(() -> detailRefreshes() == refreshes + 2);
        String thumb = HomePageDataManager.getInstance().getRootHomePageCenterDatas().get(0).getThumb();
        idleUntil(() -> PicLoader.getInstance().getBitmapByUrl(thumb) != null);
        tap(home, "Lullaby");
        idleUntil(() -> text(home, R.id.homepage_top_state_tv).equals("Lullaby"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homepage_top_state_iv).getVisibility());
        assertEquals("Lullaby", server.home().playing(robotId).getAsJsonObject("extras")
                .getAsJsonObject("content").get("title").getAsString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(() -> text(home, R.id.homepage_top_state_tv).equals("Playing: Lullaby"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homepage_top_status_play_or_pause).getVisibility());

        tap(home, "Wake-up call");
        assertEquals(MorningCallActivity.class.getName(), started(home));
        tap(home, "Bedtime story");
        assertEquals(NightCallActivity.class.getName(), started(home));
        tap(home, "Songs");
        Intent playList = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), playList.getComponent().getClassName());
        assertEquals("Songs", ((HomePageCenterData) playList.getParcelableExtra("EXTRA_DATA")).getTitle());
        tap(home, "Story time");
        assertEquals(InteractiveStoryListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        ((ViewPager) home.findViewById(R.id.center_viewpager)).setCurrentItem(1);
        idleUntil(() -> gridWith(home, "Games") != null);
        tap(home, "Games");
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
    }

    @Test
    public void lostNetworkIsToldOnTheOpenScreen() {
        loggedInUser("9508", "secret1");
        pairedRobot();
        Activity messages = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        // the screen's first page of messages (none yet) is in before the network goes
        idleUntil(() -> messages.getString(R.string.not_have_data).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(messages.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // the system announces the change; the app hands it on to its screens
        messages.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(messages.getString(R.string.network_disable), ShadowToast.getTextOfLatestToast());
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static HomePageActivity homeFromLauncher() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().visible().get();
        idleUntil(() -> gridOf(home) != null
                && AccountUtil.getCurrentMaster().getName() != null);
        return home;
    }

    @Test
    public void statusLineFollowsTheRobotWhilePolling() {
        loggedInUser("9503", "secret1");
        String robotId = pairedRobot();
        int refreshes = detailRefreshes();
        HomePageActivity home = homeFromLauncher();
        // home's start asks for the robot's detail twice: both answers are in before it goes offline
        idleUntil(() -> detailRefreshes() == refreshes + 2);
        server.home().offline(robotId, true);
        Intent polling = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!PollingQueryService.class.getName().equals(polling.getComponent().getClassName())) {
            polling = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(PollingQueryService.class, polling).create().startCommand(0, 1);
        idleUntil(() -> text(home, R.id.homepage_top_state_tv).equals("Pudding is offline, tap to set up Wi-Fi"));
        home.findViewById(R.id.homepage_top_state).performClick();
        Intent wifi = shadowOf(home).getNextStartedActivity();
        assertEquals(ConfigWifiFirstActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals(2, wifi.getIntExtra("EXTRA_INIT_FLAG", 0));

        server.home().offline(robotId, false);
        server.home().newMessage(robotId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        idleUntil(() -> text(home, R.id.homepage_top_state_tv).equals("You have a new message"));
        home.findViewById(R.id.homepage_top_state).performClick();
        assertEquals(MsgCenterActivity.class.getName(), started(home));

        tap(home, "Tell a joke");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(() -> text(home, R.id.homepage_top_state_tv).equals("Playing: Tell a joke"));
        home.findViewById(R.id.homepage_top_status_play_or_pause).performClick();
        idleUntil(() -> "pause".equals(server.home().playing(robotId).get("status").getAsString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> text(home, R.id.homepage_top_state_tv).equals("Paused: Tell a joke"));
        home.findViewById(R.id.homepage_top_status_play_or_pause).performClick();
        idleUntil(() -> "start".equals(server.home().playing(robotId).get("status").getAsString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> text(home, R.id.homepage_top_state_tv).equals("Playing: Tell a joke"));
    }

    @Test
    public void sideMenuSwitchesRobotsAndOpensItsRows() {
        loggedInUser("9504", "secret1");
        String first = pairedRobot();
        String second = pairedRobot();
        HomePageActivity home = homeFromLauncher();
        assertEquals(second, text(home, R.id.homepage_pudding_name));
        home.findViewById(R.id.homepage_more).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        ListView robots = home.findViewById(R.id.homepage_left_lv);
        idleUntil(() -> robots.getChildCount() == 3);
        assertEquals(first, ((TextView) robots.getChildAt(0).findViewById(R.id.tv_master_name)).getText().toString());
        robots.performItemClick(robots.getChildAt(0), 0, 0);
        assertEquals(first, AccountUtil.getCurrentMasterId());
        assertEquals(first, text(home, R.id.homepage_pudding_name));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertFalse(home.getSlidingMenu().isMenuShowing());

        robots.getChildAt(2).findViewById(R.id.homepage_left_add).performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(ConfigWifiFirstActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("EXTRA_INIT_FLAG", 0));
        home.findViewById(R.id.homepage_left_rl_my).performClick();
        assertEquals(SettingUserActivity.class.getName(), started(home));
        home.findViewById(R.id.homepage_left_rl_suggest).performClick();
        assertEquals(OpinionActivity.class.getName(), started(home));
        home.findViewById(R.id.homepage_left_rl_about).performClick();
        assertEquals(AboutMeActivity.class.getName(), started(home));
        home.findViewById(R.id.homepage_left_rl_gallery).performClick();
        assertEquals(PuddingGalleryActivity.class.getName(), started(home));
    }

    @Test
    public void topPopupKeepsTheVolumeInTheRobotsDetail() {
        loggedInUser("9505", "secret1");
        String robotId = pairedRobot();
        int refreshes = detailRefreshes();
        HomePageActivity home = homeFromLauncher();
        home.findViewById(R.id.homepage_pudding_name).performClick();
        // home's start asks for the robot's detail twice and the popup once: those answers are in before the change
        idleUntil(() -> detailRefreshes() == refreshes + 3);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View menu = popup.getContentView();
        SeekBar volume = menu.findViewById(R.id.homepage_top_volume);
        volume.setProgress(42);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        idleUntil(() -> "Volume changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(42, server.home().detail(robotId).get("volume").getAsInt());
        assertEquals(42.0, AccountUtil.getMasterById(robotId).getVolume(), 0);

        // a new robot has no messages yet
        menu.findViewById(R.id.homepage_top_rl_msgs).performClick();
        assertEquals(MsgCenterActivity.class.getName(), started(home));
        menu.findViewById(R.id.homepage_top_rl_member).performClick();
        assertEquals(MemberManagerActivity.class.getName(), started(home));
        menu.findViewById(R.id.homepage_top_rl_setting).performClick();
        assertEquals(SettingNomalActivity.class.getName(), started(home));
        menu.findViewById(R.id.homepage_top_more).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void bottomBarOpensItsScreensAndBackTwiceExits() {
        loggedInUser("9506", "secret1");
        String robotId = pairedRobot();
        server.home().offline(robotId, true);
        HomePageActivity home = homeFromLauncher();
        home.findViewById(R.id.homepage_bottom_ll1).performClick();
        assertEquals(NearTTSActivity.class.getName(), started(home));
        home.findViewById(R.id.homepage_bottom_ll2).performClick();
        assertEquals("Your Pudding is offline", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started(home));
        home.findViewById(R.id.homepage_bottom_ll3).performClick();
        assertEquals(FamilyDynamicsActivity.class.getName(), started(home));
        home.findViewById(R.id.iv_collection_play_music).performClick();
        assertEquals(CollectionPlayMusicActivity.class.getName(), started(home));
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void newUsersGuideGoesFromTheGridToTalkVideoAndMoments() throws Exception {
        // the guide database stays open from test to test: start as a fresh install
        GuideDBUtils.getInstance().deleteAll(GuideDB.class);
        loggedInUser("9509", "secret1");
        pairedRobot();
        HomePageActivity home = homeFromLauncher();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup root = home.findViewById(R.id.root_container);
        for (int tip : new int[] {R.string.guide_home, R.string.guide_home_tts, R.string.guide_home_video,
                R.string.guide_home_diy}) {
            ViewGroup overlay = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
            assertEquals(home.getString(tip), ((TextView) overlay.getChildAt(0)).getText().toString());
            overlay.performClick();
        }
        assertEquals(1, root.getChildCount());
        assertTrue(DBUtil.isHomeGuide() && DBUtil.isDIYGuide());
    }

    @Test
    public void promotionShowsOnceTheGuidesAreDone() {
        loggedInUser("9507", "secret1");
        pairedRobot();
        DBUtil.saveGuideToDB(DBUtil.HOME_GUIDE_FLAG);
        DBUtil.saveGuideToDB(DBUtil.DIY_GUIDE_FLAG);
        homeFromLauncher();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof HomeOperateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The grid of the page the pager shows first. */
    private static GridView gridOf(HomePageActivity home) {
        return gridWith(home, "Lullaby");
    }

    /** The grid of the pager's pages that holds a cell with this title, or null. */
    private static GridView gridWith(HomePageActivity home, String title) {
        ViewPager pager = home.findViewById(R.id.center_viewpager);
        for (int page = 0; page < pager.getChildCount(); page++) {
            GridView grid = pager.getChildAt(page).findViewById(R.id.homepage_center_gv);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (title.equals(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString())) {
                    return grid;
                }
            }
        }
        return null;
    }

    /** Taps the cell with this title. */
    private static void tap(HomePageActivity home, String title) {
        GridView grid = gridWith(home, title);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
    }

    /** Titles of the first page's cells. */
    private static List<String> cells(HomePageActivity home) {
        GridView grid = gridOf(home);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
