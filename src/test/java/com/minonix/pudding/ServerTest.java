package com.minonix.pudding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.minonix.pudding.configwifi.helper.ConfigWifiHelper;
import com.minonix.pudding.model.LoginRsp;
import com.minonix.pudding.model.RegisterReq;
import com.minonix.pudding.model.ValidCode;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.service.PushControllerService;
import com.minonix.pudding.stubserver.StubServer;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.PasswordUtil;
import com.nordatra.lib.voicecodec.VoiceSender;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that talk to the stand-in server: one server per test class, started before the
 * application so that AppConfig points at it.
 */
public abstract class ServerTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    /** Sounds and videos the app plays last 300 ms of the looper's clock. */
    @Before
    public void shortMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Answers still on their way when a test ends are not delivered into the next one. */
    @After
    public void dropUnansweredRequests() {
        RequestQueue queue = GlobalApplication.getVolleyRequestQueue();
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Registers a new account through the app's API calls and keeps its login data, as the app does after login. */
    protected static LoginData loggedInUser(String phone, String password) {
        final Object[] answer = {null};
        ValidCode validCode = new ValidCode();
        validCode.setPhone(phone);
        validCode.setUsage("register");
        ApiHelper.getInstance().sendValidCode(validCode, "test", r -> answer[0] = r, e -> fail(e.toString()));
        idleUntil(() -> answer[0] != null);
        answer[0] = null;
        RegisterReq req = new RegisterReq();
        req.setPhone(phone);
        req.setPasswd(PasswordUtil.getJuanPassword(password));
        req.setValidcode(server.accounts().lastCode(phone));
        ApiHelper.getInstance().register(req, "test", r -> answer[0] = r, e -> fail(e.toString()));
        idleUntil(() -> answer[0] != null);
        LoginData loginData = ((LoginRsp) answer[0]).getData();
        AccountUtil.setLoginData(loginData);
        return loginData;
    }

    /** A robot that heard the app's pairing sound for the logged-in user, made the current one. */
    protected static String pairedRobot() {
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

    /**
     * The robot's push reaches PushControllerService through the app's receiver. The host only records
     * a started service, so here it is run as the system would (on this thread, not on its worker).
     */
    protected static void deliverPush(JsonObject message) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        server.push().send(app, message);
        runPushService();
    }

    /** Runs the PushControllerService that the push receiver started last (started services cleared before). */
    protected static void runPushService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushControllerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(PushControllerService.class, started).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many times the app has refreshed a robot's detail from the server (its updateMasterDetail broadcast). */
    protected static int detailRefreshes() {
        int n = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += "com.minonix.pudding.action.receiver.updateMasterDetail".equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** A finger moving up over a view, as over a list's pull-to-load layout. */
    protected static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Runs the main looper (where Volley delivers), its clock along, until the condition holds, at most 30 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 30 s");
    }
}
