package com.minonix.pudding.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.activity.NearTTSActivity;
import com.minonix.pudding.configwifi.helper.ConfigWifiHelper;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.nordatra.lib.voicecodec.VoiceSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalkTest extends ServerTest {

    /** The talking screen, opened with the Intent the home screen's button makes. */
    private static ActivityController<NearTTSActivity> nearTts() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.startNearTTSActivity(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(NearTTSActivity.class, intent).setup();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static String said(String robotId) {
        return server.robots().lastCommandData(robotId, "VoiceServer/textToSpeech").get("text").getAsString();
    }

    @Test
    public void typedTextIsSpokenByTheRobotAndKeptInTheHistory() {
        loggedInUser("9801", "secret1");
        String robotId = pairedRobot();
        ActivityController<NearTTSActivity> controller = nearTts();
        NearTTSActivity tts = controller.get();
        ViewGroup history = tts.findViewById(R.id.layout_tts_near_content);
        assertEquals(tts.getString(R.string.tts_empty), texts(history).get(0));

        View send = tts.findViewById(R.id.btn_tts_more);
        EditText input = tts.findViewById(R.id.btn_tts_input);
        input.setText("   ");
        send.performClick();
        assertEquals(tts.getString(R.string.content_can_not_null), ShadowToast.getTextOfLatestToast());
        input.setText("Dinner is ready");
        send.performClick();
        idleUntil(() -> server.robots().commands(robotId).contains("VoiceServer/textToSpeech"));
        assertEquals("VoiceServer/closeRangeTTSHeartbeat", server.robots().commands(robotId).get(0));
        assertEquals("Dinner is ready", said(robotId));
        idleUntil(() -> texts(history).contains("Dinner is ready"));
        assertEquals(1, history.getChildCount());
        assertEquals("", input.getText().toString());
        assertEquals(tts.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());

        controller.pause();
        idleUntil(() -> server.robots().commands(robotId).contains("VoiceServer/exitCloseRangeTTS"));
        controller.stop().destroy();
        NearTTSActivity again = nearTts().get();
        assertEquals(List.of("Dinner is ready"), texts(again.findViewById(R.id.layout_tts_near_content)));
    }

    @Test
    public void expressionsAndQuickRepliesReachTheRobot() {
        loggedInUser("9802", "secret1");
        String robotId = pairedRobot();
        NearTTSActivity tts = nearTts().get();
        tts.findViewById(R.id.im_enjoy).performClick();
        idleUntil(() -> tts.findViewById(R.id.expression_grid) != null);
        GridView grid = tts.findViewById(R.id.expression_grid);
        idleUntil(() -> grid.getChildCount() > 1);
        assertEquals(12, grid.getAdapter().getCount());
        View love = grid.getChildAt(1);
        assertEquals("Love", ((TextView) love.findViewById(R.id.emoticon_desc)).getText().toString());
        love.performClick();
        idleUntil(() -> server.robots().commands(robotId).contains("LedControl/showExpression"));
        assertEquals(13, server.robots().lastCommandData(robotId, "LedControl/showExpression").get("type").getAsInt());
        idleUntil(() -> tts.getString(R.string.send_exp_succ).equals(ShadowToast.getTextOfLatestToast()));

        tts.findViewById(R.id.im_funny).performClick();
        idleUntil(() -> tts.findViewById(R.id.flow_layout) != null);
        ViewGroup tags = tts.findViewById(R.id.flow_layout);
        assertEquals(7, tags.getChildCount());
        tags.getChildAt(2).performClick();
        assertEquals("Time to eat", ((EditText) tts.findViewById(R.id.btn_tts_input)).getText().toString());
        tts.findViewById(R.id.update).performClick();
        idleUntil(() -> tags.getChildCount() == 2);
        TextView sing = tags.getChildAt(0).findViewById(R.id.emotion_text);
        assertEquals("Sing a song", sing.getText().toString());
        tags.getChildAt(0).performClick();
        idleUntil(() -> server.robots().commands(robotId).contains("VoiceServer/aiActions"));
        assertEquals("Sing a song", server.robots().lastCommandData(robotId, "VoiceServer/aiActions").get("todo").getAsString());
    }

    /** A robot bound to the logged-in user, as pairing leaves it. */
    static String pairedRobot() {
        try {
            File wav = File.createTempFile("pairing", ".wav");
            VoiceSender.createWav(ConfigWifiHelper.getInstance().generateSoundwaveStr("HomeNet", "pa55word",
                    AccountUtil.getUserId(), "", ""), wav.getPath());
            String robotId = server.robots().hear(Files.readAllBytes(wav.toPath()));
            MasterDetail robot = new MasterDetail();
            robot.setId(robotId);
            AccountUtil.setMasterDetail(robot);
            AccountUtil.setCurrentMasterId(robotId);
            return robotId;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
