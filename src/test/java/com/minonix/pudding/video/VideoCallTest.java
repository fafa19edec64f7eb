package com.minonix.pudding.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.minonix.live.player.view.LiveRenderView;
import com.minonix.pudding.Base;
import com.minonix.pudding.R;
import com.minonix.pudding.gallery.ui.PuddingGalleryActivity;
import com.minonix.pudding.gallery.ui.PuddingSnapshotFragment;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.activity.AreaCodeActivity;
import com.minonix.pudding.activity.MinonixVideoActivity;
import com.minonix.pudding.activity.RequestVideoActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.webrtc.SurfaceViewRenderer;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest extends ServerTest {

    private static ActivityController<MinonixVideoActivity> videoController;

    /** The calls (live or WebRTC) that reached the robot; the closed screen may still be leaving its room. */
    private static long callsHeard(String robotId) {
        return server.signalling().heard(robotId).stream().filter(t -> t.equals("call") || t.equals("webrtc call")).count();
    }

    /** The video screen of the test, closed at its end so that its calls end too. */
    @After
    public void closeVideoScreen() {
        if (videoController != null && !videoController.get().isDestroyed()) {
            videoController.pause().stop().destroy();
        }
        videoController = null;
    }

    private static ActivityController<MinonixVideoActivity> videoScreen() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.startMinonixVideoActivity(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        videoController = Robolectric.buildActivity(MinonixVideoActivity.class, intent).setup();
        return videoController;
    }

    private static LiveRenderView remoteView(MinonixVideoActivity video) {
        ViewGroup container = video.findViewById(R.id.remoteVideoContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof LiveRenderView) {
                return (LiveRenderView) container.getChildAt(i);
            }
        }
        return null;
    }

    private static SurfaceViewRenderer webRtcView(MinonixVideoActivity video) {
        ViewGroup container = video.findViewById(R.id.remoteVideoContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof SurfaceViewRenderer) {
                return (SurfaceViewRenderer) container.getChildAt(i);
            }
        }
        return null;
    }

    private static MinonixVideoActivity connectedCall(String phone) {
        loggedInUser(phone, "secret1");
        pairedRobot();
        MinonixVideoActivity video = videoScreen().get();
        idleUntil(() -> remoteView(video) != null && video.findViewById(R.id.reload_video).getVisibility() == View.GONE);
        return video;
    }

    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    @Test
    public void inTheCallTheUserSnapsRecordsMutesTurnsTheCameraAndHangsUpInTheBackground() throws Exception {
        MinonixVideoActivity video = connectedCall("9302");
        String robotId = AccountUtil.getCurrentMasterId();

        video.findViewById(R.id.btn_video_snapshot).performClick();
        idleUntil(() -> listed(Base.VIDEO_SNAPSHOT_CACHE_DIR) > 0);
        idleUntil(() -> "Snapshot saved".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> video.findViewById(R.id.container_video_snapshot_thumbnail).getVisibility() == View.VISIBLE
                || shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                        .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));

        video.findViewById(R.id.btn_video_record).performClick();
        // the recording's timer shows in the hint once the engine reports the recorder started
        idleUntil(() -> ((TextView) video.findViewById(R.id.tv_video_recording_hint)).getText().toString().matches("\\d\\d:\\d\\d"));
        Thread.sleep(400);
        video.findViewById(R.id.btn_video_record).performClick();
        idleUntil(() -> "Video saved".equals(ShadowToast.getTextOfLatestToast()));
        File[] records = new File(Base.VIDEO_RECORD_CACHE_DIR).listFiles();
        assertEquals(1, records.length);
        assertTrue(records[0].length() > 0);
        // the snapshot is in the gallery's snapshot tab, which the video screen opens
        IntentUtil.showPuddingGalleryActivity(video, "EXTRA_FROM_VIDEO");
        PuddingGalleryActivity gallery = Robolectric.buildActivity(PuddingGalleryActivity.class,
                shadowOf(video).getNextStartedActivity()).setup().get();
        RecyclerView snapshots = null;
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PuddingSnapshotFragment) {
                snapshots = fragment.getView().findViewById(R.id.recycle_view);
            }
        }
        RecyclerView grid = snapshots;
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 2);

        video.findViewById(R.id.btn_video_volume).performClick();
        assertEquals(R.drawable.video_volume_off, shadowOf(((ImageView) video.findViewById(R.id.btn_video_volume)).getDrawable()).getCreatedFromResId());

        ViewGroup controller = video.findViewById(R.id.cloudController);
        drag(controller.getChildAt(2), 40);
        idleUntil(() -> !server.signalling().turns(robotId).isEmpty());
        assertTrue(server.signalling().turns(robotId).get(0).startsWith("angle "));

        videoController.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        idleUntil(() -> server.signalling().heard(robotId).contains("checkout"));
    }

    private static int listed(String dir) {
        File[] files = new File(dir).listFiles();
        return files == null ? 0 : files.length;
    }

    @Test
    public void theCallShowsItsLoadingAnimationWhileItConnects() {
        loggedInUser("9306", "secret1");
        pairedRobot();
        MinonixVideoActivity video = videoScreen().get();
        Drawable loading = ((ImageView) video.findViewById(R.id.video_loading)).getDrawable();
        assertTrue(loading instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) loading).isRunning());
    }

    @Test
    public void callToTheRobotConnectsAndShowsItsVideo() {
        loggedInUser("9301", "secret1");
        String robotId = pairedRobot();
        ActivityController<MinonixVideoActivity> controller = videoScreen();
        MinonixVideoActivity video = controller.get();
        idleUntil(() -> remoteView(video) != null && video.findViewById(R.id.reload_video).getVisibility() == View.GONE);
        assertTrue(server.signalling().heard(robotId).contains("call"));
        idleUntil(() -> remoteView(video).framesRendered() > 3);
        // the robot asked for the app's sound (open_media); the app answered with its own stream key
        idleUntil(() -> server.signalling().appStreamKey(robotId) != null);
        assertTrue(server.signalling().appStreamKey(robotId).startsWith("aes:"));

        // the robot hangs up: the screen offers to reload
        server.signalling().robotHangsUp(robotId);
        idleUntil(() -> video.findViewById(R.id.reload_video).getVisibility() == View.VISIBLE);
        assertEquals("Tap to reload the video", ((TextView) video.findViewById(R.id.video_tip)).getText().toString());
    }

    @Test
    public void callToARobotReachableOnlyOverWebRtcShowsItsVideoUntilItHangsUp() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        loggedInUser("9305", "secret1");
        String robotId = pairedRobot();
        server.signalling().setWebRtcOnly(robotId);
        MinonixVideoActivity video = videoScreen().get();
        // the live path says the robot is not online; the call goes over WebRTC and connects
        idleUntil(() -> webRtcView(video) != null && webRtcView(video).framesRendered() > 3);
        assertEquals(View.GONE, video.findViewById(R.id.reload_video).getVisibility());

        server.signalling().robotHangsUp(robotId);
        idleUntil(() -> video.findViewById(R.id.reload_video).getVisibility() == View.VISIBLE);
        assertEquals("Tap to reload the video", ((TextView) video.findViewById(R.id.video_tip)).getText().toString());
    }

    @Test
    public void reloadingAfterTheRobotHungUpAndWentOfflineEndsInNotOnline() {
        loggedInUser("9307", "secret1");
        String robotId = pairedRobot();
        MinonixVideoActivity video = videoScreen().get();
        idleUntil(() -> remoteView(video) != null && video.findViewById(R.id.reload_video).getVisibility() == View.GONE);
        server.signalling().robotHangsUp(robotId);
        idleUntil(() -> video.findViewById(R.id.reload_video).getVisibility() == View.VISIBLE);

        server.signalling().setOffline(robotId, true);
        video.findViewById(R.id.reload_video).performClick();
        idleUntil(() -> "The pudding is offline".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Tap to reload the video", ((TextView) video.findViewById(R.id.video_tip)).getText().toString());
    }

    @Test
    public void callToAnOfflineRobotEndsInNotOnlineAndAnExpiredLoginInTheTokenTimeout() {
        loggedInUser("9303", "secret1");
        String robotId = pairedRobot();
        server.signalling().setOffline(robotId, true);
        MinonixVideoActivity video = videoScreen().get();
        // the live path is refused, the code retries over the WebRTC path, which is refused too
        idleUntil(() -> "The pudding is offline".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.signalling().heard(robotId).contains("webrtc call"));
        assertEquals("Tap to reload the video", ((TextView) video.findViewById(R.id.video_tip)).getText().toString());
        videoController.pause().stop().destroy();

        server.signalling().setOffline(robotId, false);
        server.accounts().expireTokens();
        long calls = callsHeard(robotId);
        videoScreen();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.minonix.pudding.action.token.timeout".equals(i.getAction())));
        assertEquals(calls, callsHeard(robotId));
    }

    private static RequestVideoActivity robotAsksForACall(String title, String robotId) {
        IntentUtil.startRequestVideoActivity(RuntimeEnvironment.getApplication(), title, robotId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(RequestVideoActivity.class, intent).setup().get();
    }

    @Test
    public void theRobotsCallRequestIsAcceptedIntoItsVideoOrDeclined() {
        loggedInUser("9304", "secret1");
        String first = pairedRobot();
        String second = pairedRobot();
        AccountUtil.setCurrentMasterId(first);

        // the request comes while the user is in the app: the dialog shows the fixed wording
        Robolectric.buildActivity(AreaCodeActivity.class).setup();
        RequestVideoActivity request = robotAsksForACall("Pudding wants to see you", second);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your pudding asks you for a video call", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(second, AccountUtil.getCurrentMasterId());
        assertEquals(MinonixVideoActivity.class.getName(), shadowOf(request).getNextStartedActivity().getComponent().getClassName());
        assertTrue(request.isFinishing());

        RequestVideoActivity declined = robotAsksForACall("Pudding wants to see you", first);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(declined.isFinishing());
        assertEquals(null, shadowOf(declined).getNextStartedActivity());
        assertEquals(second, AccountUtil.getCurrentMasterId());
    }
}
