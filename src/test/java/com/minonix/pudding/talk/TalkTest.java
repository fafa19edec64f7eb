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
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.activity.HabitEditActivity;
import com.minonix.pudding.activity.NearTTSActivity;
import com.minonix.pudding.activity.QueAndAnsActivity;
import com.minonix.pudding.activity.QueAndAnswerListActivity;
import com.minonix.pudding.model.data.HabitData;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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
        // the history panel lists it; a tap puts it back in the input
        tts.findViewById(R.id.btn_tts_history).performClick();
        idleUntil(() -> tts.findViewById(R.id.tts_item) != null);
        TextView said = tts.findViewById(R.id.tts_item);
        assertEquals("Dinner is ready", said.getText().toString());
        said.performClick();
        assertEquals("Dinner is ready", input.getText().toString());
        input.setText("");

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

    /** The habit editor the panel opened, filled in and finished. */
    private static void saveHabitIn(Activity from, String text) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(HabitEditActivity.class.getName(), intent.getComponent().getClassName());
        HabitEditActivity edit = Robolectric.buildActivity(HabitEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.habit_edit_input)).setText(text);
        edit.findViewById(R.id.butn_right).performClick();
        idleUntil(edit::isFinishing);
        assertEquals(edit.getString(R.string.msg_save_success), ShadowToast.getTextOfLatestToast());
    }

    /** The habit rows the panel shows, top first. */
    private static List<String> habitRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.habit_custom_content)).getText().toString());
        }
        return rows;
    }

    @Test
    public void habitsAreAddedEditedSentCollectedAndDeleted() {
        LoginData user = loggedInUser("9803", "secret1");
        String robotId = pairedRobot();
        NearTTSActivity first = nearTts().get();
        idleUntil(() -> first.findViewById(R.id.msg_empty) != null
                && first.findViewById(R.id.msg_empty).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.btn_send).performClick();
        saveHabitIn(first, "Brush your teeth");
        assertEquals(List.of("Brush your teeth"), server.talks().habits(user.getUserId()));

        NearTTSActivity tts = nearTts().get();
        idleUntil(() -> tts.findViewById(R.id.list) != null);
        ListView list = tts.findViewById(R.id.list);
        idleUntil(() -> habitRows(list).equals(List.of("Brush your teeth")));
        list.getChildAt(0).findViewById(R.id.layout_item_habit).performClick();
        assertEquals("Brush your teeth", ((EditText) tts.findViewById(R.id.btn_tts_input)).getText().toString());
        tts.findViewById(R.id.btn_send).performClick();
        idleUntil(() -> server.robots().commands(robotId).contains("VoiceServer/textToSpeech"));
        assertEquals("Brush your teeth", said(robotId));
        idleUntil(() -> tts.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));

        tts.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(tts).peekNextStartedActivity();
        assertEquals("Brush your teeth", ((HabitData) edit.getSerializableExtra("EXTRA_HABIT_EDIT_CONTENT")).getContent());
        saveHabitIn(tts, "Brush your teeth twice");
        assertEquals(List.of("Brush your teeth", "Brush your teeth twice"), server.talks().habits(user.getUserId()));

        NearTTSActivity again = nearTts().get();
        idleUntil(() -> again.findViewById(R.id.list) != null);
        ListView habits = again.findViewById(R.id.list);
        idleUntil(() -> habitRows(habits).equals(List.of("Brush your teeth twice", "Brush your teeth")));
        ViewGroup oldest = (ViewGroup) habits.getChildAt(1);
        ((ViewGroup) oldest.getChildAt(1)).getChildAt(0).performClick();
        idleUntil(() -> habitRows(habits).equals(List.of("Brush your teeth", "Brush your teeth twice")));
        assertEquals(View.VISIBLE, habits.getChildAt(0).findViewById(R.id.collect).getVisibility());

        habits.getChildAt(1).findViewById(R.id.layout_item_habit).performClick();
        again.findViewById(R.id.btn_del).performClick();
        idleUntil(() -> habitRows(habits).equals(List.of("Brush your teeth")));

        NearTTSActivity last = nearTts().get();
        idleUntil(() -> last.findViewById(R.id.list) != null);
        ListView kept = last.findViewById(R.id.list);
        idleUntil(() -> kept.getChildCount() > 0);
        assertEquals("Brush your teeth", habitRows(kept).get(0));
        assertEquals(View.VISIBLE, kept.getChildAt(0).findViewById(R.id.collect).getVisibility());
    }

    @Test
    public void deleteBeforeAnyHabitIsChosenKeepsTheList() {
        loggedInUser("9805", "secret1");
        pairedRobot();
        NearTTSActivity first = nearTts().get();
        idleUntil(() -> first.findViewById(R.id.msg_empty) != null
                && first.findViewById(R.id.msg_empty).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.btn_send).performClick();
        saveHabitIn(first, "Feed the cat");

        NearTTSActivity tts = nearTts().get();
        idleUntil(() -> tts.findViewById(R.id.list) != null);
        ListView list = tts.findViewById(R.id.list);
        idleUntil(() -> habitRows(list).equals(List.of("Feed the cat")));
        // no row was chosen, so there is nothing to delete
        tts.findViewById(R.id.btn_del).performClick();
        assertEquals(List.of("Feed the cat"), habitRows(list));
    }

    /** Fills in the question screen the list opened, finishes it and hands its result back to the list. */
    private static void answerIn(QueAndAnswerListActivity list, String question, String answer) {
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(QueAndAnsActivity.class.getName(), intent.getComponent().getClassName());
        QueAndAnsActivity screen = Robolectric.buildActivity(QueAndAnsActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.question)).setText(question);
        ((EditText) screen.findViewById(R.id.answer)).setText(answer);
        screen.findViewById(R.id.butn_right).performClick();
        idleUntil(screen::isFinishing);
        shadowOf(list).receiveResult(intent, shadowOf(screen).getResultCode(), null);
    }

    private static List<String> pairRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.question)).getText() + "="
                    + ((TextView) row.findViewById(R.id.answer)).getText());
        }
        return rows;
    }

    @Test
    public void questionsAndAnswersAreAddedEditedAndDeleted() {
        LoginData user = loggedInUser("9804", "secret1");
        pairedRobot();
        NearTTSActivity tts = nearTts().get();
        tts.findViewById(R.id.iv_train).performClick();
        Intent listIntent = shadowOf(tts).getNextStartedActivity();
        QueAndAnswerListActivity qa = Robolectric.buildActivity(QueAndAnswerListActivity.class, listIntent).setup().get();
        ListView rows = qa.findViewById(R.id.list);

        qa.findViewById(R.id.butn_right).performClick();
        Intent first = shadowOf(qa).peekNextStartedActivity();
        QueAndAnsActivity tooShort = Robolectric.buildActivity(QueAndAnsActivity.class, first).setup().get();
        ((EditText) tooShort.findViewById(R.id.question)).setText("Hi");
        tooShort.findViewById(R.id.butn_right).performClick();
        assertEquals(tts.getString(R.string.content_can_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) tooShort.findViewById(R.id.question)).setText("?");
        ((EditText) tooShort.findViewById(R.id.answer)).setText("Hello");
        tooShort.findViewById(R.id.butn_right).performClick();
        assertEquals(tts.getString(R.string.question_must_two_len), ShadowToast.getTextOfLatestToast());

        answerIn(qa, "What is your name", "I am Pudding");
        assertEquals(List.of("What is your name=I am Pudding"), server.talks().answersOf(user.getUserId()));
        idleUntil(() -> pairRows(rows).equals(List.of("What is your name=I am Pudding")));

        rows.getChildAt(0).performClick();
        answerIn(qa, "What is your name", "My name is Pudding");
        assertEquals(List.of("What is your name=My name is Pudding"), server.talks().answersOf(user.getUserId()));
        idleUntil(() -> pairRows(rows).equals(List.of("What is your name=My name is Pudding")));

        qa.findViewById(R.id.butn_edit).performClick();
        View delete = qa.findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertTrue(!delete.isEnabled());
        rows.getChildAt(0).performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();
        idleUntil(() -> server.talks().answersOf(user.getUserId()).isEmpty());
        idleUntil(() -> rows.getChildCount() == 0);
        assertEquals(View.GONE, delete.getVisibility());
    }

}
