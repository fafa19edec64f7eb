package com.nordatra.logservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.minonix.pudding.ServerTest;
import com.minonix.pudding.stubserver.Uploads;
import com.nordatra.baselibrary.BaseConstants;
import com.nordatra.logservice.exception.CrashFileHelper;
import com.nordatra.logservice.exception.CrashUploadService;
import com.nordatra.logservice.exception.CrashUtils;
import com.nordatra.logservice.exception.NativeCrash;
import com.nordatra.logservice.log.Log4jHelper;
import com.nordatra.logservice.utils.UploadFile;

import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class CrashAndLogTest extends ServerTest {

    private static final int PART = 512 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CrashUploadService> service;
    private int starts;

    /**
     * Robolectric only records startService: this runs CrashUploadService as the system would for the
     * start just asked for. It is never destroyed here, because its onDestroy ends the process
     * (System.exit(1)), which under the host is the test JVM; IntentService's own stopSelf after the
     * work does not destroy it under Robolectric. Returns when the work is done (IntentService stops
     * itself with the start's id).
     */
    private void runCrashUploadService() {
        Intent intent = shadowOf(app).getNextStartedService();
        while (!CrashUploadService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        if (service == null) {
            service = Robolectric.buildService(CrashUploadService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, ++starts);
        idleUntil(() -> shadowOf(service.get()).getStopSelfId() == starts);
    }

    @Test
    public void nativeDumpsAndJavaCrashFilesAreUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String process = CrashUtils.getCurrentProcessName();
        File dir = new File(CrashFileHelper.getNativeCrashDir() + process);
        dir.mkdirs();
        File dump = new File(dir, "first.dmp");
        Files.write(dump.toPath(), "dump one".getBytes(StandardCharsets.UTF_8));

        // The server cannot be reached: the dump stays for the next start.
        BaseConstants.HOST = "http://127.0.0.1:1";
        NativeCrash.initNativeCrashHandler(app);
        runCrashUploadService();
        BaseConstants.HOST = server.url();
        assertTrue(dump.exists());
        assertTrue(server.uploads().crashes().isEmpty());

        // The next start: the dump is uploaded and removed.
        NativeCrash.initNativeCrashHandler(app);
        runCrashUploadService();
        assertEquals(1, server.uploads().crashes().size());
        assertFalse(dump.exists());
        Uploads.Crash nativeCrash = server.uploads().crashes().get(0);
        assertEquals(CrashUploadService.CRASH_TYPE_NATIVE, nativeCrash.type);
        assertEquals(process, nativeCrash.process);
        assertArrayEquals("dump one".getBytes(StandardCharsets.UTF_8), nativeCrash.file);

        // A Java crash file is uploaded as it is, with this process's name.
        File javaCrash = new File(app.getFilesDir(), "crash.log");
        Files.write(javaCrash.toPath(), "java.lang.IllegalStateException: boom".getBytes(StandardCharsets.UTF_8));
        CrashUploadService.startUploadCrashLog(app, javaCrash.getPath());
        runCrashUploadService();
        assertEquals(2, server.uploads().crashes().size());
        Uploads.Crash crash = server.uploads().crashes().get(1);
        assertEquals(CrashUploadService.CRASH_TYPE_JAVA, crash.type);
        assertEquals(app.getPackageName(), crash.process);
        assertArrayEquals(Files.readAllBytes(javaCrash.toPath()), crash.file);
    }

    @Test
    public void logsUploadInPartsFailedPartsWaitForTheNextUploadAndLaterLinesStay() throws Exception {
        // Forwarding lines to a connected phone is on, but no phone is connected: lines go to logcat only.
        DebugConstants.DEBUG = true;
        Logger logger;
        try {
            logger = Log4jHelper.getLogger("upload", "upload.log", "%d %-5p %m");
            Random random = new Random(12);
            byte[] bytes = new byte[512];
            for (int i = 0; i < 2000; i++) {
                random.nextBytes(bytes);
                logger.info(new java.math.BigInteger(1, bytes).toString(16));
            }
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            DebugConstants.DEBUG = false;
        }
        assertEquals(2000, ShadowLog.getLogsForTag("upload").size());

        File logDir = new File(app.getFilesDir(), "log");
        Map<String, byte[]> logs = new HashMap<>();
        for (File log : logDir.listFiles()) {
            logs.put("log/" + log.getName(), Files.readAllBytes(log.toPath()));
        }
        File base = new File(app.getCacheDir(), "logupload");
        File patches = new File(base, "patch");
        // The first upload finds no server: its parts wait, and the next upload sends them once.
        new UploadFile(base.getPath(), "logs.zip", patches.getPath(), server.url() + "/log/gone", logDir.getPath())
                .loadLogFile(logDir.getPath());
        logger.info("after the zip");
        byte[] zip = Files.readAllBytes(new File(base, "logs.zip").toPath());
        int parts = (zip.length + PART - 1) / PART;
        assertTrue(parts > 1);
        new UploadFile(base.getPath(), "logs.zip", patches.getPath(), server.url() + "/log/upload", logDir.getPath())
                .loadLogFile(logDir.getPath());
        idleUntil(() -> server.uploads().logParts("logs.zip") == parts && patches.list().length == 0);
        assertArrayEquals(zip, server.uploads().log("logs.zip"));
        long sent = ShadowLog.getLogsForTag("mainActivity").stream().filter(log -> log.msg.startsWith("发送文件")).count();
        assertEquals(2 * parts, sent);
        String kept = new String(Files.readAllBytes(new File(logDir, "upload.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(kept, kept.matches("[^\n]* after the zip\n"));

        Map<String, byte[]> unzipped = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(server.uploads().log("logs.zip")))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    in.transferTo(content);
                    unzipped.put(entry.getName(), content.toByteArray());
                }
            }
        }
        assertEquals(logs.keySet(), unzipped.keySet());
        for (String name : logs.keySet()) {
            assertArrayEquals(name, logs.get(name), unzipped.get(name));
        }
    }
}
