package com.minonix.pudding.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.activity.ConfigAfterActivity;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.MinonixVideoActivity;
import com.minonix.pudding.activity.MsgCenterActivity;
import com.minonix.pudding.activity.PreAddPuddingActivity;
import com.minonix.pudding.activity.RequestVideoActivity;
import com.minonix.pudding.dynamics.ui.FamilyDynamicsActivity;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.stubserver.Push;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.NotifyUtil;
import com.minonix.pudding.view.CustomEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pushes go the app's way: the stand-in push cloud broadcasts to the app's receiver (declared in the
 * manifest), which starts PushControllerService with the message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AccountUtil.clearCache();
    }

    private void push(int type, String robotId, String title, String content) {
        deliverPush(Push.message(type, robotId, title, content));
    }

    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The screen a notification opens. */
    private static String opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void boundChannelIsThePushIdTheAppLogsInWith() {
        loggedInUser("9120001", "secret1");
        AccountUtil.clearCache();
        String channel = server.push().bind(app);
        shadowOf(Looper.getMainLooper()).idle();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CustomEditText) login.findViewById(R.id.phone)).setText("9120001");
        ((CustomEditText) login.findViewById(R.id.pwd)).setText("secret1");
        login.findViewById(R.id.butn_login).performClick();
        idleUntil(AccountUtil::isLogin);
        assertEquals(channel, server.accounts().pushId("9120001"));
    }

    @Test
    public void robotGoingOfflineAndOnlineIsMarkedAndAnnounced() {
        loggedInUser("9120002", "secret1");
        String robot = pairedRobot();
        // These two carry the robot's id in the title.
        push(56, null, robot, "");
        assertFalse(AccountUtil.getMasterById(robot).isOnline());
        assertTrue(broadcast("com.minonix.pudding.action.receiver.masterOffline"));
        push(83, null, robot, "");
        assertTrue(AccountUtil.getMasterById(robot).isOnline());
        assertTrue(broadcast("com.minonix.pudding.action.receiver.masterOnline"));
    }

    @Test
    public void memberPushesShowTheirDialogsOnTheOpenScreen() {
        loggedInUser("9120003", "secret1");
        String robot = pairedRobot();
        Activity screen = Robolectric.buildActivity(ConfigAfterActivity.class).setup().get();

        // the invitation refreshes the account's robot list; its answer comes before the removal below
        List<String> finished = new CopyOnWriteArrayList<>();
        GlobalApplication.getVolleyRequestQueue().addRequestFinishedListener(request -> finished.add(request.getUrl()));
        push(66, robot, null, "You were invited to the family");
        assertEquals("You were invited to the family", dialogMessage());
        idleUntil(() -> finished.stream().anyMatch(url -> url.contains("/mainctrls/list?")));
        assertEquals(app.getString(R.string.title_notify_t), notification(NotifyUtil.NOTIFIER_NOMAL_ID)
                .extras.getString(Notification.EXTRA_TITLE));
        assertEquals(HomePageActivity.class.getName(), opens(notification(NotifyUtil.NOTIFIER_NOMAL_ID)));

        push(68, robot, null, "Your request was declined");
        assertEquals("Your request was declined", dialogMessage());

        push(71, robot, null, "You were removed from the family");
        assertNull(AccountUtil.getMasterById(robot));
        assertEquals("You were removed from the family", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreAddPuddingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void robotsVideoRequestOpensTheRequestScreenAndNotifies() {
        loggedInUser("9120004", "secret1");
        String robot = pairedRobot();
        push(2003, robot, null, "Pudding wants to talk");
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestVideoActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("Pudding wants to talk", request.getStringExtra("EXTRA_TITLE"));
        assertEquals(robot, request.getStringExtra("EXTRA_MASTER_ID"));
        assertEquals(MinonixVideoActivity.class.getName(), opens(notification(NotifyUtil.NOTIFIER_VIDEO_ID)));
    }

    @Test
    public void newMessageNotificationOpensTheMessageCenter() {
        loggedInUser("9120005", "secret1");
        String robot = pairedRobot();
        push(78, robot, null, "A new message from Pudding");
        Notification notification = notification(NotifyUtil.NOTIFIER_SOS_ID);
        assertEquals("A new message from Pudding", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MsgCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(robot, opened.getStringExtra("EXTRA_MASTER_ID"));
        assertFalse(Robolectric.buildActivity(MsgCenterActivity.class, opened).setup().get().isFinishing());
    }

    @Test
    public void newMomentsAreAnnouncedAndTheirNotificationOpensTheMoments() {
        loggedInUser("9120006", "secret1");
        String robot = pairedRobot();
        JsonObject message = Push.message(102, robot, null, "New moments");
        JsonObject data = new JsonObject();
        data.addProperty("maxid", 42);
        message.add("data", data);
        deliverPush(message);
        Intent announced = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.minonix.pudding.action.receiver.familydynamics".equals(intent.getAction())) {
                announced = intent;
            }
        }
        assertEquals(42, announced.getIntExtra("EXTRA_ID", 0));
        assertEquals(robot, announced.getStringExtra("EXTRA_MASTER_ID"));
        Intent opened = shadowOf(notification(NotifyUtil.NOTIFIER_FAMILY_DYNAMICS_ID).contentIntent).getSavedIntent();
        assertEquals(FamilyDynamicsActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(FamilyDynamicsActivity.class, opened).setup().get().isFinishing());
    }

    @Test
    public void diagnosisTurnsOnFullLoggingAndSaysSo() {
        loggedInUser("9120007", "secret1");
        boolean before = com.nordatra.app.DebugConstants.DEBUG;
        push(2005, pairedRobot(), null, "diagnose");
        assertTrue(com.nordatra.app.DebugConstants.DEBUG);
        assertTrue(com.nordatra.logservice.DebugConstants.DEBUG);
        assertEquals(app.getString(R.string.app_diagnosis),
                notification(NotifyUtil.NOTIFIER_NOMAL_ID).extras.getString(Notification.EXTRA_TEXT));
        // Ten minutes later logging is as it was.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(10));
        assertEquals(before, com.nordatra.app.DebugConstants.DEBUG);
    }

    @Test
    public void mapPushOpensTheMapAppAtTheAddress() {
        loggedInUser("9120008", "secret1");
        String robot = pairedRobot();
        push(1016, robot, null,
                "{\"data\":{\"messages\":[{\"data\":{\"action\":{\"type\":\"map\",\"address\":\"Red Square\"}}}]}}");
        // No map app under the host: the start is only recorded.
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", map.getPackage());
        assertEquals("androidamap://viewGeo?sourceApplication=softname&addr=Red Square", map.getDataString());
    }

    @Test
    public void refreshPushesAskTheServerForTheRobotsAgain() {
        loggedInUser("9120009", "secret1");
        String robot = pairedRobot();
        int before = detailRefreshes();
        push(67, robot, null, "");
        idleUntil(() -> detailRefreshes() == before + 1);
        push(82, robot, null, "Pudding was updated");
        idleUntil(() -> detailRefreshes() == before + 2);
        assertEquals("Pudding was updated",
                notification(NotifyUtil.NOTIFIER_NOMAL_ID).extras.getString(Notification.EXTRA_TEXT));
    }
}
