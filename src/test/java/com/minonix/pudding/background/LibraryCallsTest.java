package com.minonix.pudding.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonObject;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.service.UnzipFileService;
import com.minonix.pudding.task.UnZipFileTask;
import com.minonix.pudding.util.ADBSocketUtil;
import com.minonix.pudding.util.HandleWifiChange;
import com.nordatra.commonapi.business.ConstellationQuery;
import com.nordatra.commonapi.business.IConstellationQuery;
import com.nordatra.commonapi.business.IWeatherQuery;
import com.nordatra.commonapi.business.WeatherQuery;
import com.nordatra.commonapi.voiceled.IOutputCommand;
import com.nordatra.commonapi.voiceled.OutputCommandImpl;
import com.nordatra.commonapi.voiceled.VoiceLedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's library-like calls that no screen starts: each called as its code means, against the
 * stand-in server where it talks to one.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest extends ServerTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The service is run as the system would run the start the app asked for (Robolectric only records it). */
    @Test
    public void queuedZipIsUnpackedAndTheServiceStopsItself() throws Exception {
        File zip = File.createTempFile("content", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("story.txt"));
            out.write("Once upon a time".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("pictures/cover.txt"));
            out.write("cover".getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(app().getFilesDir(), "unzipped");

        UnzipFileService.addTaskAndExecute(app(), new UnZipFileTask(zip.getPath(), target.getPath()));
        Intent start = shadowOf(app()).getNextStartedService();
        while (!UnzipFileService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app()).getNextStartedService();
        }

        ServiceController<UnzipFileService> controller = Robolectric.buildService(UnzipFileService.class, start)
                .create().startCommand(0, 1);
        idleUntil(() -> shadowOf(controller.get()).getStopSelfId() == 1);
        assertEquals("Once upon a time", new String(Files.readAllBytes(new File(target, "story.txt").toPath()),
                StandardCharsets.UTF_8));
        assertEquals("cover", new String(Files.readAllBytes(new File(target, "pictures/cover.txt").toPath()),
                StandardCharsets.UTF_8));
        controller.destroy();
    }

    @Test
    public void wifiAfterScanIsReportedToTheServer() throws Exception {
        loggedInUser("9120", "secret1");
        String robotId = pairedRobot();
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo current = ShadowWifiInfo.newInstance();
        shadowOf(current).setSSID("Kitchen");
        shadowOf(current).setBSSID("0a:1b:2c:3d:4e:5f");
        shadowOf(current).setRssi(-52);
        shadowOf(current).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi).setConnectionInfo(current);
        shadowOf(wifi).setScanResults(Arrays.asList(network("Kitchen"), network("Kitchen"), network("Garage")));

        new HandleWifiChange(app()).updateWifi();
        idleUntil(() -> server.robots().wifi(robotId) != null);

        JsonObject reported = server.robots().wifi(robotId);
        assertEquals("Kitchen", reported.get("ssid").getAsString());
        assertEquals("0a:1b:2c:3d:4e:5f", reported.get("mac").getAsString());
        assertEquals(-52, reported.get("signal").getAsInt());
        assertEquals("192.168.1.23", reported.get("ip").getAsString());
    }

    private static ScanResult network(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    @Test
    public void weatherOfACityForTheComingDays() {
        List<IWeatherQuery.WeatherResult> days = new WeatherQuery().fetchWeatherResult(" Saint Petersburg ");

        assertEquals(4, days.size());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 0; i < days.size(); i++) {
            assertEquals("Saint Petersburg", days.get(i).cityName);
            assertEquals(format.format(new Date(System.currentTimeMillis() + i * 86400000L)), days.get(i).date);
        }
        assertEquals(36, days.get(0).pm25);
        assertEquals(0, days.get(1).pm25);
        assertTrue(days.get(0).temperature.endsWith("°C"));
        assertEquals("A light jacket is enough in Saint Petersburg.", days.get(0).weatherIndexList.get(0).des);
        assertNull(new WeatherQuery().fetchWeatherResult(""));
    }

    @Test
    public void horoscopeOfASignForTodayAndTheWeek() {
        IConstellationQuery.ConstellationInfo aquarius = new ConstellationQuery()
                .queryConstellation(IConstellationQuery.ConstellationType.ShuiPing);

        String today = new SimpleDateFormat("d MMMM", Locale.US).format(new Date());
        assertEquals("Aquarius, " + today + ": a good day to try something new", aquarius.dayDestiny);
        assertEquals("Aquarius, the week of " + today + ": time with family pays off", aquarius.weekDestiny);
        assertNull(new ConstellationQuery().queryConstellation(null));
    }

    /**
     * What the robot's voice service would read: the started intents and their command bundles. The
     * intents name the service by action only, as the robot's system (this is its firmware's code)
     * delivers them; Robolectric's context refuses such service intents, so the robot's system is
     * played by a context that takes each start.
     */
    @Test
    public void voiceAndLedCommandsGoToTheRobotVoiceService() {
        List<Intent> started = new ArrayList<>();
        Context robot = new ContextWrapper(app()) {
            @Override
            public ComponentName startService(Intent service) {
                started.add(service);
                return new ComponentName("robot", "voiceservice");
            }
        };
        String pkg = app().getPackageName();
        VoiceLedUtil.playText(robot, "Dinner is ready");
        Intent say = started.get(0);
        assertEquals("com.nordatra.voiceservice.ACTION_VOICE_AND_LED", say.getAction());
        assertEquals(new ComponentName(pkg, VoiceLedUtil.STATE_NORMAL), say.getParcelableExtra("target_component"));
        assertEquals("operation_add_event", say.getStringExtra("operation_on_cmd"));
        IOutputCommand text = OutputCommandImpl.createCommandFromBundle(say.getBundleExtra("cmd_bundle"));
        assertEquals(0, text.getType());
        assertTrue(text.hasTTS());
        assertEquals("Dinner is ready", text.getTTSText());

        VoiceLedUtil.playByMsgKey(robot, "msg_new_message", "blink", 3);
        Intent byKey = started.get(1);
        assertEquals("operation_add_event_by_msg_key", byKey.getStringExtra("operation_on_cmd"));
        assertEquals("msg_new_message", byKey.getStringExtra("msg_key"));
        IOutputCommand keyed = OutputCommandImpl.createCommandFromBundle(byKey.getBundleExtra("cmd_bundle"));
        assertEquals("blink", keyed.getEventLEDAction());
        assertEquals(3000, keyed.getEventLEDLength());
        assertEquals(3000, keyed.getPriority());
        assertEquals(VoiceLedUtil.STATE_NORMAL, keyed.getId());

        Intent offline = VoiceLedUtil.playLedOnly(robot, VoiceLedUtil.STATE_OFF_LINE, "breath", 0, false);
        assertEquals(2, started.size());
        assertEquals("operation_put_state", offline.getStringExtra("operation_on_cmd"));
        IOutputCommand state = OutputCommandImpl.createCommandFromBundle(offline.getBundleExtra("cmd_bundle"));
        assertEquals(1, state.getType());
        assertTrue(state.hasStateLED());
        assertFalse(state.hasEventLED());
        assertEquals("breath", state.getStateLEDAction());

        VoiceLedUtil.cancleState(robot, VoiceLedUtil.STATE_OFF_LINE);
        Intent cancel = started.get(2);
        assertEquals("operation_remove_state", cancel.getStringExtra("operation_on_cmd"));
        assertEquals(new ComponentName(pkg, VoiceLedUtil.STATE_OFF_LINE), cancel.getParcelableExtra("target_component"));
    }

    @Test
    public void adbClientReadsWhatIsSent() throws Exception {
        assertFalse(ADBSocketUtil.send("nobody listens yet"));
        ADBSocketUtil.startServerSocket();
        Socket client = null;
        for (long end = System.currentTimeMillis() + 10000; client == null && System.currentTimeMillis() < end; ) {
            try {
                client = new Socket("127.0.0.1", 28459);
            } catch (java.net.ConnectException e) {
                Thread.sleep(20);
            }
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            idleUntil(ADBSocketUtil::isPudingConnectedByAdb);
            assertEquals("isPudingConnectedByAdb", in.readLine());
            assertTrue(ADBSocketUtil.send("wake up"));
            assertEquals("wake up", in.readLine());
        } finally {
            client.close();
            ADBSocketUtil.stopServerSocket();
        }
    }
}
