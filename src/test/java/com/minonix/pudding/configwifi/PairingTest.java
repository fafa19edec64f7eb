package com.minonix.pudding.configwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.minonix.pudding.R;

import com.minonix.pudding.ServerTest;
import com.minonix.pudding.activity.AddSuccessActivity;
import com.minonix.pudding.activity.ConfigAfterActivity;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.PreAddPuddingActivity;
import com.minonix.pudding.configwifi.helper.ConfigWifiHelper;
import com.minonix.pudding.configwifi.ui.AddBabyInfoActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiFirstActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiFifthActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiFourthActivity;
import com.minonix.pudding.dialog.ConfigWifiFailedDialog;
import com.minonix.pudding.dialog.ChoiceWifiDialog;
import com.minonix.pudding.model.GetConfigWifiResultReq;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.configwifi.ui.ConfigWifiSecondActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiThirdActivity;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.videoplayer.ui.PuddingVideoPlayerActivity;
import com.minonix.pudding.view.CustomEditText;
import com.minonix.pudding.web.ui.MinonixWebViewActivity;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PairingTest extends ServerTest {

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The WAV file is written up to the data length its header gives. */
    private static boolean isComplete(File wav) {
        try {
            byte[] bytes = Files.readAllBytes(wav.toPath());
            return bytes.length > 44 && bytes.length >= 44 + ByteBuffer.wrap(bytes, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (IOException e) {
            return false;
        }
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void preAddPuddingOffersPairingGuideHelpAndLogout() {
        loggedInUser("9102", "secret1");
        PreAddPuddingActivity preAdd = Robolectric.buildActivity(PreAddPuddingActivity.class).setup().get();
        preAdd.findViewById(R.id.btn_add).performClick();
        Intent first = nextStarted(preAdd);
        assertEquals(ConfigWifiFirstActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(1, first.getIntExtra("EXTRA_INIT_FLAG", 0));
        preAdd.findViewById(R.id.guide_video_rl).performClick();
        Intent video = nextStarted(preAdd);
        assertEquals(PuddingVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("EXTRA_PATH").endsWith("pudding_configwifi.mp4"));
        preAdd.findViewById(R.id.how_invite).performClick();
        assertEquals(MinonixWebViewActivity.class.getName(), started(preAdd));
        preAdd.onBackPressed();
        assertEquals(LoginActivity.class.getName(), started(preAdd));
        assertFalse(AccountUtil.isLogin());
    }

    @Test
    public void wifiStepNeedsANameAndConfirmsAnEmptyPassword() {
        loggedInUser("9103", "secret1");
        ConfigWifiFirstActivity first = Robolectric.buildActivity(ConfigWifiFirstActivity.class,
                new Intent().putExtra("EXTRA_INIT_FLAG", 1)).setup().get();
        first.findViewById(R.id.btn_ready).performClick();
        Intent secondIntent = nextStarted(first);
        ConfigWifiSecondActivity second = Robolectric.buildActivity(ConfigWifiSecondActivity.class, secondIntent).setup().get();
        CustomEditText name = second.findViewById(R.id.wifi_name);
        CustomEditText pwd = second.findViewById(R.id.wifi_pwd);
        View send = second.findViewById(R.id.butn_send_config);

        name.setText(" ");
        send.performClick();
        assertEquals(second.getString(R.string.wifi_name_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(started(second));

        name.setText("HomeNet");
        pwd.setText("");
        send.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertNull(started(second));
        confirm.findViewById(R.id.confirm).performClick();
        idleUntil(() -> shadowOf(second).peekNextStartedActivity() != null);
        Intent third = nextStarted(second);
        assertEquals(ConfigWifiThirdActivity.class.getName(), third.getComponent().getClassName());
        assertEquals("HomeNet", third.getStringExtra("EXTRA_WIFI_SSID"));
        assertEquals("", third.getStringExtra("EXTRA_WIFI_PWD"));
    }

    @Test
    public void wifiListOnStepTwoFillsInTheChosenNetwork() {
        loggedInUser("9108", "secret1");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet"), network("Garage")));
        ConfigWifiSecondActivity second = Robolectric.buildActivity(ConfigWifiSecondActivity.class,
                new Intent().putExtra("EXTRA_INIT_FLAG", 1)).setup().get();
        CustomEditText name = second.findViewById(R.id.wifi_name);
        View listIcon = name.findViewById(R.id.input_handle_icon);
        // until the scan is done the icon only says it is searching
        idleUntil(() -> {
            listIcon.performClick();
            return ShadowDialog.getLatestDialog() instanceof ChoiceWifiDialog;
        });
        Dialog list = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) ((ViewGroup) list.findViewById(R.id.layout_wifis)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.name);
            if (row != null && row.getText().toString().equals("Garage")) {
                rows.getChildAt(i).performClick();
            }
        }
        list.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(list.isShowing());
        assertEquals("Garage", name.getText());
    }

    private static ScanResult network(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    @Test
    public void soundWaveBindsTheRobotToTheUser() throws Exception {
        loggedInUser("9101", "secret1");
        Intent intent = new Intent().putExtra("EXTRA_INIT_FLAG", 1)
                .putExtra("EXTRA_WIFI_SSID", "Home#Net").putExtra("EXTRA_WIFI_PWD", "pa55word");
        ConfigWifiFourthActivity fourth = Robolectric.buildActivity(ConfigWifiFourthActivity.class, intent).setup().get();
        View ready = fourth.findViewById(R.id.btn_ready);
        idleUntil(() -> ready.getVisibility() == View.VISIBLE && ready.isEnabled());
        ready.performClick();
        File wav = new File(fourth.getFilesDir(), "tmpWavFileName.wav");
        idleUntil(() -> isComplete(wav));
        String robotId = server.robots().hear(Files.readAllBytes(wav.toPath()));

        idleUntil(() -> shadowOf(fourth).peekNextStartedActivity() != null);
        Intent next = nextStarted(fourth);
        assertEquals(AddBabyInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(robotId, next.getStringExtra("EXTRA_MASTER_ID"));
        assertEquals(robotId, AccountUtil.getCurrentMasterId());
        assertEquals("Home#Net", AccountUtil.getCurrentMaster().getWifissid());
    }

    @Test
    public void soundWaveCarriesAnAccentedNetworkName() throws Exception {
        loggedInUser("9109", "secret1");
        File wav = File.createTempFile("pairing", ".wav");
        VoiceSender.createWav(ConfigWifiHelper.getInstance().generateSoundwaveStr("Cr\u00e8me", "pa55word",
                AccountUtil.getUserId(), "", ""), wav.getPath());
        String robotId = server.robots().hear(Files.readAllBytes(wav.toPath()));
        assertEquals("Cr\u00e8me", server.home().detail(robotId).get("wifissid").getAsString());
    }

    @Test
    public void reconfigMovesTheSameRobotToTheNewNetwork() throws Exception {
        loggedInUser("9105", "secret1");
        String robotId = pairedRobot();
        Intent step = new Intent().putExtra("EXTRA_INIT_FLAG", 2).putExtra("EXTRA_WIFI_SSID", "NewNet")
                .putExtra("EXTRA_WIFI_PWD", "pa55word");
        ConfigWifiThirdActivity third = Robolectric.buildActivity(ConfigWifiThirdActivity.class, step).setup().get();
        View ready = third.findViewById(R.id.btn_ready);
        idleUntil(() -> ready.getVisibility() == View.VISIBLE && ready.isEnabled());
        ready.performClick();
        idleUntil(() -> server.robots().commands(robotId).contains("VoiceServer/startSoundWaveMode"));

        ConfigWifiFourthActivity fourth = Robolectric.buildActivity(ConfigWifiFourthActivity.class, step).setup().get();
        View send = fourth.findViewById(R.id.btn_ready);
        idleUntil(() -> send.getVisibility() == View.VISIBLE && send.isEnabled());
        send.performClick();
        File wav = new File(fourth.getFilesDir(), "tmpWavFileName.wav");
        idleUntil(() -> isComplete(wav));
        // no robot has heard this pairing's sound yet: the poll is refused
        Object[] answer = {null};
        GetConfigWifiResultReq poll = new GetConfigWifiResultReq();
        poll.setFrom(AccountUtil.getUserId());
        ApiHelper.getInstance().getConfigWifiResult(poll, r -> answer[0] = r, e -> answer[0] = e);
        idleUntil(() -> answer[0] != null);
        assertTrue(answer[0] instanceof VolleyError);

        assertEquals(robotId, server.robots().hear(Files.readAllBytes(wav.toPath())));
        idleUntil(() -> "NewNet".equals(AccountUtil.getMasterById(robotId).getWifissid()));
        assertEquals("NewNet", server.home().detail(robotId).get("wifissid").getAsString());
    }

    @Test
    public void pairingThatNeverBindsEndsInTheFailureDialogWhoseLinkOpensTheHelp() throws Exception {
        loggedInUser("9106", "secret1");
        ConfigWifiFifthActivity fifth = Robolectric.buildActivity(ConfigWifiFifthActivity.class, new Intent()
                .putExtra("EXTRA_INIT_FLAG", 1).putExtra("EXTRA_WIFI_SSID", "HomeNet").putExtra("EXTRA_WIFI_PWD", "pa55word"))
                .setup().get();
        // the robot never hears the sound: every poll is refused until the app gives up
        for (int poll = 0; poll < 40 && !(ShadowDialog.getLatestDialog() instanceof ConfigWifiFailedDialog); poll++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfigWifiFailedDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(fifth));
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_link).performClick();
        Intent help = nextStarted(fifth);
        assertEquals(MinonixWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("EXTRA_URL").endsWith("/help?id=306"));
    }

    @Test
    public void babyProfileIsSavedThenTheRobotIsWelcomedHome() {
        loggedInUser("9104", "secret1");
        String robotId = pairedRobot();
        AddBabyInfoActivity baby = Robolectric.buildActivity(AddBabyInfoActivity.class, new Intent()
                .putExtra("EXTRA_INIT_FLAG", 1).putExtra("EXTRA_MASTER_ID", robotId)).setup().get();
        ((CustomEditText) baby.findViewById(R.id.baby_name)).setText("Mia");
        baby.findViewById(R.id.girl_baby).performClick();
        baby.findViewById(R.id.butn_finish).performClick();
        idleUntil(() -> server.robots().babyInfo(robotId).getAsJsonArray().size() == 1);
        assertEquals("Mia", server.robots().babyInfo(robotId).getAsJsonArray().get(0).getAsJsonObject().get("nickname").getAsString());
        idleUntil(() -> shadowOf(baby).peekNextStartedActivity() != null);
        assertEquals(AddSuccessActivity.class.getName(), started(baby));

        AddSuccessActivity success = Robolectric.buildActivity(AddSuccessActivity.class).setup().get();
        VideoView video = success.findViewById(R.id.videoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idleUntil(() -> server.robots().commands(robotId).contains("VoiceServer/ceremony"));
        Intent after = nextStarted(success);
        assertEquals(ConfigAfterActivity.class.getName(), after.getComponent().getClassName());
        ConfigAfterActivity configAfter = Robolectric.buildActivity(ConfigAfterActivity.class, after).setup().get();
        configAfter.findViewById(R.id.btn_config_comp).performClick();
        assertEquals(HomePageActivity.class.getName(), started(configAfter));
        assertEquals(robotId, AccountUtil.getCurrentMasterId());
    }

    @Test
    public void flowBroadcastsCloseTheStepsAndAnInvitationOpensHome() {
        loggedInUser("9107", "secret1");
        Intent step = new Intent().putExtra("EXTRA_INIT_FLAG", 1).putExtra("EXTRA_WIFI_SSID", "HomeNet")
                .putExtra("EXTRA_WIFI_PWD", "pa55word");
        ConfigWifiFirstActivity first = Robolectric.buildActivity(ConfigWifiFirstActivity.class, step).setup().get();
        ConfigWifiSecondActivity second = Robolectric.buildActivity(ConfigWifiSecondActivity.class, step).setup().get();
        ConfigWifiThirdActivity third = Robolectric.buildActivity(ConfigWifiThirdActivity.class, step).setup().get();

        ConfigWifiHelper.getInstance().stepToFirstConfigNetworkActivity(third);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing() && third.isFinishing());
        assertFalse(first.isFinishing());

        // invited into a family with a robot while pairing: the app goes home
        pairedRobot();
        first.sendBroadcast(new Intent("com.minonix.pudding.action.MasterInvated"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomePageActivity.class.getName(), started(first));
        ConfigWifiHelper.getInstance().closeAllConfigNetworkActivity(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
    }

}
