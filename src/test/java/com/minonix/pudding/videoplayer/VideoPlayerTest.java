package com.minonix.pudding.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.widget.VideoView;

import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.videoplayer.ui.PuddingVideoPlayerActivity;
import com.minonix.pudding.videoplayer.view.MediaController;
import com.minonix.pudding.videoplayer.view.SuperVideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest extends ServerTest {

    /** The app keeps login data in a static: later test classes start logged out. */
    @After
    public void loggedOut() {
        AccountUtil.clearCache();
    }

    @Test
    public void aServedVideoPlaysAndTurnsFullscreen() {
        String user = loggedInUser("9601", "secret1").getUserId();
        server.albums().keepInCloud(user, 1765800000000L, true);
        String url = server.albums().cloudContents(user).get(0);
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.showPuddingVideoPlayerActivity(detail, url);
        ActivityController<PuddingVideoPlayerActivity> screen = Robolectric.buildActivity(PuddingVideoPlayerActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        PuddingVideoPlayerActivity player = screen.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        SuperVideoPlayer superPlayer = player.findViewById(R.id.video_player_item_1);
        VideoView video = (VideoView) superPlayer.getChildAt(0);
        assertEquals(url, shadowOf(video).getVideoURIString());
        // the media engine has buffered the video
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(loading.isShowing());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // the player reused for another video plays that one
        String other = new File(player.getCacheDir(), "other.mp4").getPath();
        IntentUtil.showPuddingVideoPlayerActivity(detail, other);
        screen.pause().newIntent(shadowOf(detail).getNextStartedActivity()).resume();
        assertEquals(other, shadowOf(video).getVideoURIString());

        MediaController controller = (MediaController) superPlayer.getChildAt(1);
        controller.getChildAt(3).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
