package com.minonix.pudding.collection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.R;
import com.minonix.pudding.collection.dao.CollectionPlayMusicManager;
import com.minonix.pudding.collection.dao.PlayMusicCollection;
import com.minonix.pudding.collection.ui.CollectionPlayMusicActivity;
import com.minonix.pudding.collection.ui.CollectionPlayMusicModel;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.data.CollectionResourceReq;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.playlist.RobotContentTest;
import com.minonix.pudding.playlist.ui.PlayListActivity;
import com.minonix.pudding.playlist.ui.PlayPageActivity;
import com.minonix.pudding.stubserver.Contents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest extends RobotContentTest {

    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_content)).getText().toString();
    }

    /** The lists of the two tabs, singles first. */
    private static ListView list(Activity screen, int tab) {
        View page = ((ViewGroup) screen.findViewById(R.id.viewpage)).getChildAt(tab);
        return page.findViewById(R.id.list);
    }

    private static CollectionPlayMusicActivity open(Activity from) {
        CollectionPlayMusicActivity.launch(from);
        return started(from, CollectionPlayMusicActivity.class);
    }

    @Test
    public void collectionListsSinglesAndAlbumsOpensThemDeletesAndFallsBackToTheLocalTable() {
        LoginData user = loggedInUser("9703", "secret1");
        pairedRobot();
        ArrayList<CollectionResourceReq> collected = new ArrayList<>();
        collected.add(new CollectionResourceReq(Contents.SONGS, 1002));
        collected.add(new CollectionResourceReq(Contents.SONGS, 1009));
        collected.add(new CollectionResourceReq(Contents.SONGS, 0));
        new CollectionPlayMusicModel(null).addCollection(collected);
        idleUntil(() -> server.contents().collected(user.getUserId(), 1) == 2);

        Activity home = host();
        CollectionPlayMusicActivity screen = open(home);
        ListView singles = list(screen, 0);
        ListView albums = list(screen, 1);
        idleUntil(() -> singles.getAdapter().getCount() == 2 && albums.getAdapter().getCount() == 1);
        assertEquals("Rhyme 9", title(singles, 0));
        assertEquals("(2)", ((TextView) screen.findViewById(R.id.tv_single_music_count)).getText().toString());
        assertEquals("(1)", ((TextView) screen.findViewById(R.id.tv_album_music_count)).getText().toString());

        singles.performItemClick(singles.getChildAt(0), 0, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayPageActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(8, play.getIntExtra("EXTRA_PLAY_ACT", 0));
        assertEquals(1009, ((HomePageCenterData) play.getParcelableExtra("EXTRA_DATA")).getId());
        screen.findViewById(R.id.rl_album).performClick();
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        PlayListActivity album = started(screen, PlayListActivity.class);
        assertEquals("Nursery rhymes", ((TextView) album.findViewById(R.id.title)).getText().toString());

        String host = AppConfig.URL_HOST;
        AppConfig.URL_HOST = "http://127.0.0.1:9";
        try {
            CollectionPlayMusicActivity offline = open(home);
            ListView cached = list(offline, 0);
            idleUntil(() -> cached.getAdapter().getCount() == 2);
            assertEquals("Rhyme 9", title(cached, 0));
            assertEquals(View.GONE, offline.findViewById(R.id.ll_not_network).getVisibility());
        } finally {
            AppConfig.URL_HOST = host;
        }

        // swipe the first single's row open and tap its delete button
        ((ViewGroup) ((ViewGroup) singles.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        idleUntil(() -> singles.getAdapter().getCount() == 1);
        assertEquals(1, server.contents().collected(user.getUserId(), 1));
        assertEquals("Rhyme 2", title(singles, 0));
        assertEquals("(1)", ((TextView) screen.findViewById(R.id.tv_single_music_count)).getText().toString());
    }

    @Test
    public void oldLocalCollectionsAreSentToTheServerWhenTheCollectionOpens() {
        LoginData user = loggedInUser("9704", "secret1");
        pairedRobot();
        // a single collected before collections were kept on the server: a row without version
        HomePageCenterData song = new HomePageCenterData();
        song.setAct("leaf");
        song.setId(1005);
        song.setPid(Contents.SONGS);
        CollectionPlayMusicManager local = CollectionPlayMusicManager.getInstance(RuntimeEnvironment.getApplication());
        local.getPlayMusicCollectionDao().insert(new PlayMusicCollection(song));

        open(host());
        idleUntil(() -> server.contents().collected(user.getUserId(), 1) == 1);
        // once the server has it, the old row is dropped
        idleUntil(() -> !local.isHasOldData());
    }

    @Test
    public void afterTheLastPageAReloadLetsLaterPagesLoadAgain() {
        LoginData user = loggedInUser("9705", "secret1");
        pairedRobot();
        ArrayList<CollectionResourceReq> collected = new ArrayList<>();
        collected.add(new CollectionResourceReq(Contents.SONGS, 1001));
        new CollectionPlayMusicModel(null).addCollection(collected);
        idleUntil(() -> server.contents().collected(user.getUserId(), 1) == 1);

        CollectionPlayMusicActivity.launch(host());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CollectionPlayMusicActivity> controller =
                Robolectric.buildActivity(CollectionPlayMusicActivity.class, intent).setup();
        ListView singles = list(controller.get(), 0);
        idleUntil(() -> singles.getAdapter().getCount() == 1);
        // scrolling on past the only single finds no second page
        swipeUp((View) singles.getParent());
        idleUntil(() -> controller.get().getString(R.string.collection_has_no_more_data)
                .equals(ShadowToast.getTextOfLatestToast()));

        // 21 more are collected elsewhere; back on the screen the first page of 20 shows
        collected.clear();
        for (int id = 1002; id <= 1022; id++) {
            collected.add(new CollectionResourceReq(Contents.SONGS, id));
        }
        new CollectionPlayMusicModel(null).addCollection(collected);
        idleUntil(() -> server.contents().collected(user.getUserId(), 1) == 22);
        controller.pause().resume();
        idleUntil(() -> singles.getAdapter().getCount() == 20);
        // and scrolling on past it loads the second page
        singles.setSelection(19);
        idleUntil(() -> singles.getLastVisiblePosition() == 19);
        swipeUp((View) singles.getParent());
        idleUntil(() -> singles.getAdapter().getCount() == 22);
    }
}
