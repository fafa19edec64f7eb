package com.minonix.pudding.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.stubserver.Push;
import com.minonix.pudding.activity.InfoActivity;
import com.minonix.pudding.activity.PreAddPuddingActivity;
import com.minonix.pudding.activity.SettingAboutActivity;
import com.minonix.pudding.activity.SettingNomalActivity;
import com.minonix.pudding.activity.SettingSoundActivity;
import com.minonix.pudding.configwifi.ui.AddBabyInfoActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiSecondActivity;
import com.minonix.pudding.dialog.UpdateMasterDialog;
import com.minonix.pudding.model.InviteUser;
import com.minonix.pudding.network.api.ApiHelper;
import com.google.gson.JsonArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.minonix.pudding.configwifi.helper.ConfigWifiHelper;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.view.CustomEditText;
import com.nordatra.lib.voicecodec.VoiceSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RobotSettingsTest extends ServerTest {

    /** A robot bound to the logged-in user by its pairing sound, its detail as the server gives it. */
    protected static String pairedRobot() {
        try {
            File wav = File.createTempFile("pairing", ".wav");
            VoiceSender.createWav(ConfigWifiHelper.getInstance().generateSoundwaveStr("HomeNet", "pa55word",
                    AccountUtil.getUserId(), "", ""), wav.getPath());
            String robotId = server.robots().hear(Files.readAllBytes(wav.toPath()));
            reloadFromServer(robotId);
            return robotId;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Forgets what the app keeps of the robot and fetches its detail from the server again. */
    static void reloadFromServer(String robotId) {
        MasterDetail bare = new MasterDetail();
        bare.setId(robotId);
        AccountUtil.setMasterDetail(bare);
        AccountUtil.setCurrentMasterId(robotId);
        IntentUtil.startNetworkService(RuntimeEnvironment.getApplication());
        idleUntil(() -> AccountUtil.getCurrentMaster().getName() != null);
    }

    static SettingNomalActivity openSettings() {
        int refreshes = detailRefreshes();
        SettingNomalActivity settings = Robolectric.buildActivity(SettingNomalActivity.class).setup().get();
        // the screen fetches the robot's detail when it opens: that answer comes first
        idleUntil(() -> detailRefreshes() > refreshes);
        return settings;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latest dialog's input gets the text, then its confirm button is tapped. */
    static void answer(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (input != null) {
            ((CustomEditText) dialog.findViewById(R.id.input_name)).setText(input);
        }
        dialog.findViewById(R.id.confirm).performClick();
    }

    static void idleUntilToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void overviewShowsTheRobotAndRenameIsReadBack() {
        loggedInUser("9000000601", "secret1");
        String robotId = pairedRobot();
        SettingNomalActivity settings = openSettings();
        assertEquals(robotId, text(settings, R.id.master_name));
        assertEquals("HomeNet", text(settings, R.id.master_wifi));

        settings.findViewById(R.id.layout_master_name).performClick();
        answer("K");
        idleUntilToast(settings.getString(R.string.update_failed_for_short_two_char));
        settings.findViewById(R.id.layout_master_name).performClick();
        answer("  Kitchen bot ");
        idleUntil(() -> "Kitchen bot".equals(text(settings, R.id.master_name)));

        reloadFromServer(robotId);
        assertEquals("Kitchen bot", AccountUtil.getCurrentMaster().getName());
        assertEquals("Kitchen bot", text(openSettings(), R.id.master_name));
    }

    @Test
    public void motionAndUserEntersSwitchesReachTheRobot() {
        loggedInUser("9000000602", "secret1");
        String robotId = pairedRobot();
        SettingNomalActivity settings = openSettings();
        View motion = settings.findViewById(R.id.switch_move_dete);
        View enters = settings.findViewById(R.id.switch_user_enter_remind);
        assertFalse(motion.isSelected());
        motion.performClick();
        idleUntil(motion::isSelected);
        enters.performClick();
        idleUntil(enters::isSelected);
        enters.performClick();
        idleUntil(() -> !enters.isSelected());
        assertTrue(server.robots().commands(robotId).contains("VideoMaster/userEnterRemind"));

        reloadFromServer(robotId);
        SettingNomalActivity again = openSettings();
        assertTrue(again.findViewById(R.id.switch_move_dete).isSelected());
        assertFalse(again.findViewById(R.id.switch_user_enter_remind).isSelected());
    }

    @Test
    public void autoDefenceAndItsTimesAreKept() {
        loggedInUser("9000000603", "secret1");
        String robotId = pairedRobot();
        SettingNomalActivity settings = openSettings();
        View defence = settings.findViewById(R.id.switch_control_defence);
        View timeRow = settings.findViewById(R.id.layout_defence_time);
        defence.performClick();
        idleUntil(defence::isSelected);
        assertEquals(View.VISIBLE, timeRow.getVisibility());
        timeRow.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.start_hour)).setValue(8);
        ((NumberPicker) picker.findViewById(R.id.start_min)).setValue(30);
        ((NumberPicker) picker.findViewById(R.id.end_hour)).setValue(17);
        ((NumberPicker) picker.findViewById(R.id.end_min)).setValue(0);
        picker.findViewById(R.id.confirm).performClick();
        idleUntil(() -> "08:30-17:00".equals(text(settings, R.id.control_time)));

        reloadFromServer(robotId);
        SettingNomalActivity again = openSettings();
        assertTrue(again.findViewById(R.id.switch_control_defence).isSelected());
        assertEquals("08:30-17:00", text(again, R.id.control_time));
        again.findViewById(R.id.switch_control_defence).performClick();
        idleUntil(() -> again.findViewById(R.id.layout_defence_time).getVisibility() == View.GONE);
        reloadFromServer(robotId);
        assertFalse(AccountUtil.getCurrentMaster().isAutoDenfense());
    }

    @Test
    public void nightModeOnOffAndTimesAreKept() {
        loggedInUser("9000000604", "secret1");
        String robotId = pairedRobot();
        SettingNomalActivity settings = openSettings();
        View night = settings.findViewById(R.id.switch_night_mode);
        View timeRow = settings.findViewById(R.id.layout_night_mode_time);
        timeRow.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.start_hour)).setValue(21);
        picker.findViewById(R.id.confirm).performClick();
        idleUntil(() -> "21:00-07:00".equals(text(settings, R.id.night_mode_time)));
        night.performClick();
        idleUntil(() -> !night.isSelected());
        assertEquals(View.GONE, timeRow.getVisibility());

        reloadFromServer(robotId);
        SettingNomalActivity again = openSettings();
        assertFalse(again.findViewById(R.id.switch_night_mode).isSelected());
        again.findViewById(R.id.switch_night_mode).performClick();
        idleUntil(() -> again.findViewById(R.id.switch_night_mode).isSelected());
        reloadFromServer(robotId);
        assertEquals("21:00-07:00", text(openSettings(), R.id.night_mode_time));
        assertEquals("1", AccountUtil.getCurrentMaster().getNightMode().getState());
    }

    @Test
    public void restartIsSentToTheRobot() {
        loggedInUser("9000000605", "secret1");
        String robotId = pairedRobot();
        SettingNomalActivity settings = openSettings();
        settings.findViewById(R.id.layout_master_restart).performClick();
        answer(null);
        idleUntilToast(settings.getString(R.string.restart_master_sended));
        assertTrue(server.robots().commands(robotId).contains("DeviceManager/Shutdown"));
    }

    @Test
    public void firmwareUpdateIsOfferedThenInstalled() {
        loggedInUser("9000000606", "secret1");
        String robotId = pairedRobot();
        server.settings().releaseFirmware("1.1.0", "Smoother walking");
        SettingNomalActivity settings = openSettings();
        idleUntil(() -> settings.getString(R.string.master_update_tip).equals(text(settings, R.id.update_tip)));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.im_dot).getVisibility());
        settings.findViewById(R.id.layout_master_update).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateMasterDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Smoother walking", ((TextView) offer.findViewById(R.id.message)).getText().toString());
        offer.findViewById(R.id.confirm).performClick();
        idleUntilToast(settings.getString(R.string.send_master_update_success));
        assertEquals("1.1.0", server.settings().firmware(robotId));
        assertEquals(settings.getString(R.string.master_updating), text(settings, R.id.update_tip));
        // the robot reports its update done
        deliverPush(Push.message(1020, robotId, null, ""));
        idleUntil(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(settings.getString(R.string.update_pudding_successed_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        idleUntil(() -> !settings.getString(R.string.master_updating).equals(text(settings, R.id.update_tip)));
        server.settings().releaseFirmware("1.0.0", null);
    }

    @Test
    public void rowsOpenTheirScreensAndSevenTapsRevealAbout() {
        loggedInUser("9000000607", "secret1");
        pairedRobot();
        SettingNomalActivity settings = openSettings();
        int[] rows = {R.id.layout_net_config, R.id.layout_master_info, R.id.layout_master_version,
                R.id.layout_baby, R.id.layout_master_sound};
        Class<?>[] screens = {ConfigWifiSecondActivity.class, InfoActivity.class, SettingAboutActivity.class,
                AddBabyInfoActivity.class, SettingSoundActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        View about = settings.findViewById(R.id.layout_about);
        assertEquals(View.GONE, about.getVisibility());
        View root = settings.findViewById(R.id.root_container);
        // Taps on the version line, which leaves touches to the container.
        float y = settings.findViewById(R.id.master_version).getTop() + 1;
        for (int i = 0; i < 7; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        }
        assertEquals(View.VISIBLE, about.getVisibility());
        assertEquals(settings.getString(R.string.can_video_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindingTheLastRobotHandsOverTheManagerRoleAndGoesToPairing() {
        loggedInUser("9000000609", "secret1");
        String otherId = AccountUtil.getUserId();
        loggedInUser("9000000608", "secret1");
        String robotId = pairedRobot();
        InviteUser invite = new InviteUser();
        invite.setMainctl(robotId);
        invite.setPhone("9000000609");
        boolean[] invited = {false};
        ApiHelper.getInstance().inviteUser(invite, "test", r -> invited[0] = true, e -> fail(e.toString()));
        idleUntil(() -> invited[0]);
        reloadFromServer(robotId);

        SettingNomalActivity settings = openSettings();
        settings.findViewById(R.id.layout_master_logout).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.confirm).performClick();
        assertEquals(settings.getString(R.string.must_choose_manager), ShadowToast.getTextOfLatestToast());
        ((ViewGroup) chooser.findViewById(R.id.layout_users)).getChildAt(0).performClick();
        chooser.findViewById(R.id.confirm).performClick();
        idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(PreAddPuddingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AccountUtil.getMasterCount());
        idleUntil(settings::isFinishing);
        JsonArray users = server.settings().detail(robotId).getAsJsonArray("users");
        assertEquals(1, users.size());
        assertEquals(otherId, users.get(0).getAsJsonObject().get("userId").getAsString());
        assertTrue(users.get(0).getAsJsonObject().get("manager").getAsBoolean());
    }
}
