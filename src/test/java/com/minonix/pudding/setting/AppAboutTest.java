package com.minonix.pudding.setting;

import static com.minonix.pudding.setting.RobotSettingsTest.answer;
import static com.minonix.pudding.setting.RobotSettingsTest.idleUntilToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.activity.AboutMeActivity;
import com.minonix.pudding.activity.OpinionActivity;
import com.minonix.pudding.service.CheckUpdateService;
import com.minonix.pudding.service.UpdateDownloadService;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppAboutTest extends ServerTest {

    private static final byte[] APK = "the new app".getBytes(StandardCharsets.UTF_8);

    /** The download the app asked for, once it has (other services it started are passed over). */
    private static Intent downloadRequest() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = {null};
        idleUntil(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (UpdateDownloadService.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void runDownload(Intent request) {
        Robolectric.buildService(UpdateDownloadService.class, request).create().startCommand(0, 1);
    }

    private static byte[] downloaded() {
        try {
            File apk = new File(FileUtil.getUpdateApkFilePath());
            return apk.exists() ? Files.readAllBytes(apk.toPath()) : null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void updateIsOfferedDownloadedCheckedAndInstalled() {
        loggedInUser("9000000641", "secret1");
        server.settings().releaseApp(AppConfig.CLIENT_VERSION_CODE + 1, "9.9", APK, false, "A new look");
        Application app = RuntimeEnvironment.getApplication();
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        assertEquals("v" + AppConfig.CLIENT_VERSION_NAME, ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.rl_version).performClick();
        idleUntilToast(about.getString(R.string.version_new_can_use));
        assertEquals(about.getString(R.string.version_new_can_use),
                ((TextView) about.findViewById(R.id.tv_version_new)).getText().toString());
        // the first tap's check offers the update at once
        answer(null);
        Intent download = downloadRequest();
        runDownload(download);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(APK, downloaded());

        runDownload(new Intent(download).putExtra("extra_md5", "0123456789abcdef0123456789abcdef"));
        idleUntilToast(app.getString(R.string.file_exception));
        assertEquals(null, downloaded());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backgroundCheckDownloadsAForcedRelease() {
        loggedInUser("9000000642", "secret1");
        server.settings().releaseApp(AppConfig.CLIENT_VERSION_CODE + 2, "10.0", APK, true, null);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(CheckUpdateService.class).create().startCommand(0, 1);
        Intent download = downloadRequest();
        assertTrue(SharedPreferencesUtil.getNeedUpdate());
        runDownload(download);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertArrayEquals(APK, downloaded());
    }

    @Test
    public void feedbackNeedsBothFieldsThenReachesTheServer() {
        loggedInUser("9000000643", "secret1");
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        EditText suggest = opinion.findViewById(R.id.suggest);
        CustomEditText contact = opinion.findViewById(R.id.contact);
        suggest.setText("   ");
        opinion.findViewById(R.id.btn_submit).performClick();
        assertEquals(opinion.getString(R.string.advice_content_not_empty), ShadowToast.getTextOfLatestToast());
        suggest.setText("Please add more songs");
        opinion.findViewById(R.id.btn_submit).performClick();
        assertEquals(opinion.getString(R.string.connect_type_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.settings().suggestions().isEmpty());
        contact.setText("mail@example.org");
        opinion.findViewById(R.id.btn_submit).performClick();
        idleUntil(opinion::isFinishing);
        assertEquals(opinion.getString(R.string.add_seccess), ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.settings().suggestions().get(0);
        assertEquals("Please add more songs", sent.get("description").getAsString());
        assertEquals("mail@example.org", sent.get("contract").getAsString());
    }
}
