package com.minonix.pudding.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.activity.SettingNomalActivity;
import com.minonix.pudding.dialog.UpdateMasterDialog;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsTrackEntity;
import com.minonix.pudding.dynamics.ui.FamilyDynamicsActivity;
import com.minonix.pudding.dynamics.ui.FamilyDynamicsSettingActivity;
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.gallery.ui.PuddingGalleryDetailActivity;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FamilyMomentsTest extends ServerTest {

    /** The app keeps login data in a static: later test classes start logged out. */
    @After
    public void loggedOut() {
        AccountUtil.clearCache();
    }

    private static final long DAY = 24 * 3600 * 1000L;
    private static final long NOW = 1765800000000L;

    /** The robot's moments settings, on the robot and as the app keeps them with the robot's detail. */
    private static void robotSettings(String user, String faceTrack, String userPush) {
        server.albums().robotSettings(user, AccountUtil.getCurrentMasterId(), faceTrack, userPush);
        MasterDetail robot = AccountUtil.getCurrentMaster();
        FamilyDynamicsTrackEntity track = new FamilyDynamicsTrackEntity();
        track.setFaceTrack(faceTrack);
        track.setUserPush(userPush);
        robot.setFaceTrack(track);
        AccountUtil.setMasterDetail(robot);
    }

    private static FamilyDynamicsActivity openMoments() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.showFamilyDynamicsActivity(home);
        return Robolectric.buildActivity(FamilyDynamicsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The row the list shows at a position, scrolled into view. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void momentsAreBrowsedAddedToTheCloudAndDeleted() {
        String user = loggedInUser("9401", "secret1").getUserId();
        pairedRobot();
        int old = server.albums().takeMoment(user, NOW - DAY, false);
        int video = server.albums().takeMoment(user, NOW, true);
        int photo = server.albums().takeMoment(user, NOW + 60000, false);
        FamilyDynamicsActivity moments = openMoments();
        ListView list = moments.findViewById(R.id.list);
        // [today] photo, video, [yesterday] old
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        String header = ((TextView) row(list, 0).findViewById(R.id.msg_time)).getText().toString();
        assertTrue(header, header.matches("\\d{1,2} December \\d\\d:\\d\\d"));

        row(list, 1).findViewById(R.id.show_image_one).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_item1).performClick();
        idleUntil(() -> moments.getString(R.string.add_seccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.albums().cloudIds(user).size());

        row(list, 4).findViewById(R.id.layout_item).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_item2).performClick();
        assertEquals(View.VISIBLE, moments.findViewById(R.id.layout_delete_msg).getVisibility());
        moments.findViewById(R.id.layout_delete_msg).performClick();
        idleUntil(() -> server.albums().momentIds(user).size() == 2);
        assertEquals(Arrays.asList(photo, video), server.albums().momentIds(user));
        idleUntil(() -> list.getAdapter().getCount() == 3);

        // outside edit mode a tap opens the pictures in the detail pager; the gear opens the settings
        moments.findViewById(R.id.butn_right).performClick();
        row(list, 2).findViewById(R.id.show_image_one).performClick();
        Intent detail = shadowOf(moments).getNextStartedActivity();
        assertEquals(PuddingGalleryDetailActivity.class.getName(), detail.getComponent().getClassName());
        ArrayList<MinonixImageEntity> images = detail.getParcelableArrayListExtra("EXTRA_LIST");
        assertEquals(2, images.size());
        assertTrue(images.get(detail.getIntExtra("EXTRA_POSITION", -1)).isVideo());
        moments.findViewById(R.id.butn_right).performClick();
        assertEquals(FamilyDynamicsSettingActivity.class.getName(),
                shadowOf(moments).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.albums().momentIds(user).contains(old));
    }

    @Test
    public void afterLoadingOlderMomentsTheScreenReopensOnTheNewest() {
        String user = loggedInUser("9404", "secret1").getUserId();
        pairedRobot();
        int newest = 0;
        for (int i = 0; i < 25; i++) {
            newest = server.albums().takeMoment(user, NOW + i * 60000L, false);
        }
        FamilyDynamicsActivity moments = openMoments();
        ListView list = moments.findViewById(R.id.list);
        // one day: a header and the first page of 20
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        swipeUp(moments.findViewById(R.id.swipe));
        idleUntil(() -> list.getAdapter().getCount() == 26);

        // what a reopened screen shows before the server answers
        assertEquals(newest, AccountUtil.getFamilyDynamicsDataList().get(AccountUtil.getCurrentMasterId()).get(0).getId());
    }

    @Test
    public void momentsThatAreOffAreTurnedOnFromThePrompt() {
        String user = loggedInUser("9402", "secret1").getUserId();
        String robot = pairedRobot();
        robotSettings(user, "0", "0");
        FamilyDynamicsActivity moments = openMoments();
        View prompt = moments.findViewById(R.id.open_falimy_dynamics);
        idleUntil(() -> prompt.getVisibility() == View.VISIBLE);
        moments.findViewById(R.id.btn_open).performClick();
        idleUntil(() -> prompt.getVisibility() == View.GONE);
        assertEquals("2", server.albums().setting(user, robot, "faceTrack"));
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals("2", AccountUtil.getCurrentMaster().getFaceTrack().getFaceTrack());
    }

    @Test
    public void settingsChangeOnTheRobotUntilItNeedsAnUpdate() {
        String user = loggedInUser("9403", "secret1").getUserId();
        String robot = pairedRobot();
        robotSettings(user, "1", "0");
        FamilyDynamicsActivity moments = openMoments();
        moments.findViewById(R.id.butn_right).performClick();
        int refreshes = detailRefreshes();
        FamilyDynamicsSettingActivity settings = Robolectric.buildActivity(FamilyDynamicsSettingActivity.class,
                shadowOf(moments).getNextStartedActivity()).setup().get();
        // the screen asks for the robot's detail when it opens: that answer comes first
        idleUntil(() -> detailRefreshes() > refreshes);
        View faceTrack = settings.findViewById(R.id.switch_enable_family_dynamics);
        View push = settings.findViewById(R.id.switch_enable_dynamics_push);
        assertTrue(faceTrack.isSelected());
        assertFalse(push.isSelected());

        push.performClick();
        idleUntil(() -> "1".equals(server.albums().setting(user, robot, "userPush")));
        idleUntil(push::isSelected);
        settings.findViewById(R.id.setting_ll32).performClick();
        idleUntil(() -> "2".equals(server.albums().setting(user, robot, "faceTrack")));
        idleUntil(() -> "2".equals(AccountUtil.getCurrentMaster().getFaceTrack().getFaceTrack()));
        faceTrack.performClick();
        idleUntil(() -> "0".equals(server.albums().setting(user, robot, "faceTrack")));
        idleUntil(() -> !faceTrack.isSelected());
        assertEquals("0", AccountUtil.getCurrentMaster().getFaceTrack().getFaceTrack());

        // a robot with old firmware refuses: the user is sent to update it
        server.albums().markOutdated(robot);
        push.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateMasterDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(SettingNomalActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", server.albums().setting(user, robot, "userPush"));
    }
}
