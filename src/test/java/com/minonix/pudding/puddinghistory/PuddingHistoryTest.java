package com.minonix.pudding.puddinghistory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.activity.PuddingHistoryActivity;
import com.minonix.pudding.collection.ui.CollectionPlayMusicActivity;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.playlist.RobotContentTest;
import com.minonix.pudding.playlist.ui.PlayModel;
import com.minonix.pudding.playlist.ui.PlayPageActivity;
import com.minonix.pudding.stubserver.Contents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PuddingHistoryTest extends RobotContentTest {

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void historyListsWhatTheRobotPlayedCollectsOpensAndDeletes() {
        LoginData user = loggedInUser("9704", "secret1");
        String robotId = pairedRobot();
        PlayModel player = new PlayModel((PlayModel.OnPlayInterface) null);
        player.playResource(content("leaf", 1001, Contents.SONGS, "Rhyme 1"));
        idleUntil(() -> server.contents().historySize(robotId) == 1);
        player.playResource(content("leaf", 1004, Contents.SONGS, "Rhyme 4"));
        idleUntil(() -> server.contents().historySize(robotId) == 2);
        player.clear();

        android.app.Activity home = host();
        CollectionPlayMusicActivity.launch(home);
        CollectionPlayMusicActivity collection = started(home, CollectionPlayMusicActivity.class);
        collection.findViewById(R.id.im_right).performClick();
        PuddingHistoryActivity history = started(collection, PuddingHistoryActivity.class);
        assertEquals("Played lately", ((TextView) history.findViewById(R.id.title)).getText().toString());
        ListView list = history.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Rhyme 4", name(list, 0));
        assertEquals("Rhyme 1", name(list, 1));

        row(list, 0).findViewById(R.id.im_collection).performClick();
        idleUntil(() -> row(list, 0).findViewById(R.id.im_collection).isSelected());
        assertEquals(1, server.contents().collected(user.getUserId(), 1));

        clickRow(list, 0);
        Intent page = shadowOf(history).getNextStartedActivity();
        assertEquals(PlayPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1004, ((HomePageCenterData) page.getParcelableExtra("EXTRA_DATA")).getId());

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, server.contents().historySize(robotId));
        assertEquals("Rhyme 4", name(list, 0));
    }
}
