package com.minonix.pudding.newstructure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.newstructure.view.interactivestory.InteractiveStoryListActivity;
import com.minonix.pudding.newstructure.view.interactivestory.SampleStoryActivity;
import com.minonix.pudding.playlist.RobotContentTest;
import com.minonix.pudding.playlist.ui.PlayPageActivity;
import com.minonix.pudding.stubserver.Contents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InteractiveStoryTest extends RobotContentTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String rowTitle(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void theHomeCellOpensTheStoryListWithItsStories() {
        loggedInUser("9706", "secret1");
        pairedRobot();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().visible().get();
        ViewPager pager = home.findViewById(R.id.center_viewpager);
        idleUntil(() -> pager.getChildCount() > 0
                && ((GridView) pager.getChildAt(0).findViewById(R.id.homepage_center_gv)).getChildCount() > 0);
        GridView grid = pager.getChildAt(0).findViewById(R.id.homepage_center_gv);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("Story time".equals(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        Intent listIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InteractiveStoryListActivity stories = Robolectric.buildActivity(InteractiveStoryListActivity.class, listIntent)
                .setup().get();
        RecyclerView list = stories.findViewById(R.id.rv_list);
        idleUntil(() -> "Story 1".equals(rowTitle(list, 0)));
    }

    @Test
    public void storiesPageAndPlayAndTheSampleStoryPlaysOnTheRobot() {
        loggedInUser("9705", "secret1");
        String robotId = pairedRobot();
        Application app = RuntimeEnvironment.getApplication();
        InteractiveStoryListActivity.intent(Contents.STORIES, "Interactive stories");
        Intent listIntent = shadowOf(app).getNextStartedActivity();
        InteractiveStoryListActivity stories = Robolectric.buildActivity(InteractiveStoryListActivity.class, listIntent)
                .setup().get();
        assertEquals("Interactive stories", text(stories, R.id.title));
        RecyclerView list = stories.findViewById(R.id.rv_list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        idleUntil(() -> "Story 1".equals(rowTitle(list, 0)));

        list.smoothScrollToPosition(10);
        idleUntil(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(11);
        idleUntil(() -> "Story 12".equals(rowTitle(list, 11)));
        // after the last page the footer says so
        list.scrollToPosition(12);
        idleUntil(() -> list.findViewHolderForAdapterPosition(12) != null && stories.getString(R.string.loaded_all)
                .equals(text(list.findViewHolderForAdapterPosition(12).itemView, R.id.tv_value)));

        list.scrollToPosition(0);
        idleUntil(() -> rowTitle(list, 0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item).performClick();
        Intent playIntent = shadowOf(stories).getNextStartedActivity();
        assertEquals(12, playIntent.getIntExtra("EXTRA_PLAY_ACT", 0));
        PlayPageActivity page = Robolectric.buildActivity(PlayPageActivity.class, playIntent).setup().get();
        afterStatusPoll(() -> text(page, R.id.tv_play_state).equals("Playing on the robot"));
        assertEquals("start Story 1", server.contents().playing(robotId));

        stories.findViewById(R.id.ll_top_item).performClick();
        SampleStoryActivity sample = started(stories, SampleStoryActivity.class);
        idleUntil(() -> text(sample, R.id.tv_title).equals("The brave little fox"));
        assertEquals("Where does the fox go?", text(sample, R.id.tv_title_one));
        sample.findViewById(R.id.iv_play_stop).performClick();
        idleUntil(() -> "start The brave little fox".equals(server.contents().playing(robotId)));
        idleUntil(() -> shadowOf(((android.widget.ImageView) sample.findViewById(R.id.iv_play_stop)).getDrawable())
                .getCreatedFromResId() == R.mipmap.icon_story_sample_stop);
        sample.findViewById(R.id.iv_play_stop).performClick();
        idleUntil(() -> "stop The brave little fox".equals(server.contents().playing(robotId)));
        idleUntil(() -> shadowOf(((android.widget.ImageView) sample.findViewById(R.id.iv_play_stop)).getDrawable())
                .getCreatedFromResId() == R.mipmap.icon_story_sample_play);
    }
}
