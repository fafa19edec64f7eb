package com.minonix.pudding.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.playlist.ui.PlayPageActivity;
import com.minonix.pudding.stubserver.Contents;
import com.minonix.pudding.util.IntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayPageTest extends RobotContentTest {

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void pagePlaysTheResourceStopsItAndCollectsIt() {
        LoginData user = loggedInUser("9702", "secret1");
        String robotId = pairedRobot();
        Activity list = host();
        IntentUtil.startPlayPageActivity(list, content("leaf", 1007, Contents.SONGS, "Rhyme 7"), "Nursery rhymes", false);
        PlayPageActivity page = started(list, PlayPageActivity.class);
        assertEquals("Nursery rhymes", text(page, R.id.title));
        assertEquals("Rhyme 7", text(page, R.id.tv_name));
        afterStatusPoll(() -> text(page, R.id.tv_play_state).equals("Playing on the robot"));
        assertEquals("start Rhyme 7", server.contents().playing(robotId));
        assertEquals("Stop", text(page, R.id.btn_play));

        page.findViewById(R.id.btn_play).performClick();
        afterStatusPoll(() -> text(page, R.id.tv_play_state).equals("Not playing"));
        assertEquals("pause Rhyme 7", server.contents().playing(robotId));
        assertEquals("Play", text(page, R.id.btn_play));

        page.findViewById(R.id.im_collection).performClick();
        idleUntil(() -> page.findViewById(R.id.im_collection).isSelected());
        assertEquals("Added to your collection", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.contents().collected(user.getUserId(), 1));
        page.findViewById(R.id.im_collection).performClick();
        idleUntil(() -> !page.findViewById(R.id.im_collection).isSelected());
        assertEquals(0, server.contents().collected(user.getUserId(), 1));
        List<Intent> sent = shadowOf(page.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "action.collection.PlayPageActivity".equals(i.getAction())));
    }
}
