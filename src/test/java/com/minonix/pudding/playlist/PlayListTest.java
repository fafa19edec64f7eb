package com.minonix.pudding.playlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.R;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.playlist.ui.PlayListActivity;
import com.minonix.pudding.stubserver.Contents;
import com.minonix.pudding.util.IntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayListTest extends RobotContentTest {

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void categoryOpensPagesFromTheServerAndPlaysAndStopsOnTheRobot() {
        loggedInUser("9701", "secret1");
        String robotId = pairedRobot();
        HomePageCenterData music = content(HomePageCenterData.ACT_CATE, 1, 0, "Music");
        List<HomePageCenterData> childs = new ArrayList<>();
        childs.add(content(HomePageCenterData.ACT_TAG, Contents.SONGS, 1, "Nursery rhymes"));
        music.setChilds(childs);
        android.app.Activity home = host();
        IntentUtil.startPlayListActivity(home, music);
        PlayListActivity category = started(home, PlayListActivity.class);
        assertEquals("Music", ((TextView) category.findViewById(R.id.title)).getText().toString());

        clickRow((ListView) category.findViewById(R.id.list_view), 0);
        PlayListActivity rhymes = started(category, PlayListActivity.class);
        ListView list = rhymes.findViewById(R.id.list_view);
        idleUntil(() -> list.getAdapter().getCount() == 21);
        assertEquals("25 in all", ((TextView) rhymes.findViewById(R.id.item_tv_count)).getText().toString());
        assertEquals("Rhyme 3", ((TextView) row(list, 2).findViewById(R.id.tv_title)).getText().toString());

        clickRow(list, 2);
        afterStatusPoll(() -> row(list, 2).findViewById(R.id.iv_stop).getVisibility() == View.VISIBLE);
        assertEquals("start Rhyme 3", server.contents().playing(robotId));
        clickRow(list, 2);
        afterStatusPoll(() -> row(list, 2).findViewById(R.id.iv_stop).getVisibility() == View.GONE);
        assertEquals("pause Rhyme 3", server.contents().playing(robotId));

        clickRow(list, 4);
        afterStatusPoll(() -> row(list, 4).findViewById(R.id.iv_stop).getVisibility() == View.VISIBLE);
        row(list, 4).findViewById(R.id.iv_stop).performClick();
        afterStatusPoll(() -> row(list, 4).findViewById(R.id.iv_stop).getVisibility() == View.GONE);
        assertEquals("pause Rhyme 5", server.contents().playing(robotId));

        // dragged to its end, the list loads the last page and says that is all
        dragAtTheEnd(list);
        idleUntil(() -> list.getAdapter().getCount() == 26);
        idleUntil(() -> rhymes.getString(R.string.loaded_all).equals(
                ((TextView) rhymes.findViewById(R.id.pull_to_refresh_loadmore_text)).getText().toString()));
    }

    /** Drags the list up at its end, which asks for the next page. */
    private static void dragAtTheEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        swipeUp(list);
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() {
        loggedInUser("9702", "secret1");
        pairedRobot();
        android.app.Activity home = host();
        IntentUtil.startPlayListActivity(home, content(HomePageCenterData.ACT_TAG, Contents.SONGS, 1, "Nursery rhymes"));
        PlayListActivity rhymes = started(home, PlayListActivity.class);
        ListView list = rhymes.findViewById(R.id.list_view);
        idleUntil(() -> list.getAdapter().getCount() == 21);

        // the server cannot be reached while the second page is asked for
        String serverUrl = AppConfig.URL_HOST;
        AppConfig.URL_HOST = "http://127.0.0.1:1";
        try {
            dragAtTheEnd(list);
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            AppConfig.URL_HOST = serverUrl;
        }
        assertEquals(21, list.getAdapter().getCount());

        dragAtTheEnd(list);
        idleUntil(() -> list.getAdapter().getCount() == 26);
        assertEquals("Rhyme 21", ((TextView) row(list, 20).findViewById(R.id.tv_title)).getText().toString());
    }
}
