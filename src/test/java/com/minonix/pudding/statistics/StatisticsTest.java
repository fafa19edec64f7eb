package com.minonix.pudding.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.activity.AboutMeActivity;
import com.minonix.pudding.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends ServerTest {

    private static final String INIT = StatisticsConstant.ACTION_STATISTICS_INIT;
    private static final String RECORD = StatisticsConstant.ACTION_STATISTICS_RECORD;
    private static final String COMMIT = StatisticsConstant.ACTION_STATISTICS_COMMIT;

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<StatisticsService> service;

    /**
     * Robolectric only records startService: this runs StatisticsService as the system would (created
     * once, then one start command a request) for every start asked for since the last call.
     */
    private List<String> runStartedServices() {
        List<String> actions = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!StatisticsService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            actions.add(intent.getAction());
            if (service == null) {
                service = Robolectric.buildService(StatisticsService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, actions.size());
        }
        return actions;
    }

    private File records() {
        return new File(StatisticsUtil.getStatisticsFilePath(app));
    }

    private List<String> recordLines() {
        try {
            return records().exists() ? Files.readAllLines(records().toPath()) : Collections.<String>emptyList();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void linesAreWrittenAndUploadedAtStartWhenDueOnly() {
        // The application's start: nothing was ever uploaded, so it commits, but there is nothing to send yet.
        assertEquals(Arrays.asList(INIT, COMMIT), runStartedServices());
        EventAgent.onEvent(IStatistics.APP_START);
        Map<String, String> map = new LinkedHashMap<>();
        map.put(StatisticsConstant.KEY_START, "1");
        map.put(StatisticsConstant.KEY_END, "2");
        EventAgent.onEvent(IStatistics.VIDEO_SPEAK, map);
        assertEquals(Arrays.asList(RECORD, RECORD), runStartedServices());
        idleUntil(() -> recordLines().size() == 2);
        assertTrue(server.uploads().statisticsLines().isEmpty());

        // The next start, more than 8 hours after the last upload (never): the lines are uploaded and cleared;
        // a line written while the upload runs stays.
        EventAgent.init(app);
        EventAgent.onEvent(IStatistics.SPLASH_SHOW);
        assertEquals(Arrays.asList(INIT, COMMIT, RECORD), runStartedServices());
        idleUntil(() -> server.uploads().statisticsLines().size() == 2 && recordLines().size() == 1);
        assertTrue(recordLines().get(0).startsWith(IStatistics.SPLASH_SHOW + "|"));
        String head = Pattern.quote(StatisticsUtil.getClientId() + "|1.7.2007|");
        List<String> lines = server.uploads().statisticsLines();
        assertTrue(lines.get(0), lines.get(0).matches("1\\|" + head + "\\d+\\|0\\|[0-9a-zA-Z]{16}"));
        assertTrue(lines.get(1), lines.get(1).matches("21\\|" + head + "\\d+\\|1\\|[0-9a-zA-Z]{16}\\|start=1,end=2"));
        assertTrue(SharedPreferencesUtil.getLongValue(StatisticsConstant.SP_KEY_LAST_UPLOAD_STATISTICS, 0) > 0);

        // A start soon after that upload records but does not commit.
        EventAgent.onEvent(IStatistics.SPLASH_SHOW);
        EventAgent.init(app);
        assertEquals(Arrays.asList(RECORD, INIT), runStartedServices());
        idleUntil(() -> recordLines().size() == 2);
        assertEquals(2, server.uploads().statisticsLines().size());
    }

    @Test
    public void aFailedUploadKeepsTheLinesUnlessTheFileIsOver2Mb() throws Exception {
        runStartedServices();
        EventAgent.onEvent(IStatistics.APP_START);
        runStartedServices();
        idleUntil(() -> recordLines().size() == 1);
        File zip = new File(StatisticsUtil.getStatisticsZipFilePath(app));
        String serverUrl = AppConfig.URL_HOST;
        AppConfig.URL_HOST = "http://127.0.0.1:1";
        try {
            // The server cannot be reached: the zip goes, the lines stay for the next commit.
            commitAndFail(zip);
            assertEquals(1, recordLines().size());

            // Over 2 MB of lines are dropped when their upload fails.
            try (FileWriter writer = new FileWriter(records(), true)) {
                char[] line = new char[1023];
                Arrays.fill(line, '9');
                for (int i = 0; i < 2100; i++) {
                    writer.write(line);
                    writer.write('\n');
                }
            }
            commitAndFail(zip);
            assertFalse(records().exists());
        } finally {
            AppConfig.URL_HOST = serverUrl;
        }
        assertTrue(server.uploads().statisticsLines().isEmpty());
    }

    @Test
    public void timeInTheAppIsRecordedWhenTheUserComesBackAfterHalfAMinute() {
        runStartedServices();
        ActivityController<AboutMeActivity> screen = Robolectric.buildActivity(AboutMeActivity.class).setup();
        screen.pause();
        awayFor(20000);
        screen.resume();
        assertTrue(usageEvents().isEmpty());
        screen.pause();
        long left = awayFor(31000);
        screen.resume();
        List<String> usage = usageEvents();
        assertEquals(1, usage.size());
        Map<String, Long> times = new LinkedHashMap<>();
        for (String pair : usage.get(0).split(",")) {
            times.put(pair.split("=")[0], Long.parseLong(pair.split("=")[1]));
        }
        // one session, ending when the user left
        assertEquals(left, (long) times.get("end"));
        assertTrue(times.get("start") <= left);
    }

    /** The app's clock is the machine's: moves the time the user left the app back by ms; answers it. */
    private static long awayFor(long ms) {
        long left = SharedPreferencesUtil.getLongValue("SP_KEY_LAST_ENTER_APP_TIME", 0) - ms;
        SharedPreferencesUtil.setLongValue("SP_KEY_LAST_ENTER_APP_TIME", left);
        return left;
    }

    /** What the app asked StatisticsService to record as time spent in it (event "3"). */
    private List<String> usageEvents() {
        List<String> usage = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Event event = intent.getParcelableExtra(StatisticsConstant.EXTRA_STATISTICS_EVENT);
            if (event != null && "3".equals(event.getKey())) {
                usage.add(event.getDesc());
            }
        }
        return usage;
    }

    /** Commits, waits for the service to zip (the main looper, which gets Volley's answer, is held), then for the failure. */
    private void commitAndFail(File zip) throws InterruptedException {
        EventAgent.commit();
        runStartedServices();
        for (long end = System.currentTimeMillis() + 30000; !zip.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertTrue(zip.exists());
        idleUntil(() -> !zip.exists());
    }
}
