package com.minonix.pudding.setting;

import static com.minonix.pudding.setting.RobotSettingsTest.pairedRobot;
import static com.minonix.pudding.setting.RobotSettingsTest.reloadFromServer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.activity.InfoActivity;
import com.minonix.pudding.activity.SettingAboutActivity;
import com.minonix.pudding.activity.SettingNomalActivity;
import com.minonix.pudding.activity.SettingSoundActivity;
import com.minonix.pudding.util.AccountUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RobotAboutTest extends ServerTest {

    /** Each row of a list as "title=value", from the views the adapter makes. */
    private static List<String> rows(Activity activity, int listId, int titleId, int valueId) {
        ListView list = activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(titleId)).getText() + "=" + ((TextView) row.findViewById(valueId)).getText());
        }
        return rows;
    }

    @Test
    public void voiceRoleIsSetOnTheRobotAndPreviewsPlay() {
        loggedInUser("9000000611", "secret1");
        String robotId = pairedRobot();
        int refreshes = detailRefreshes();
        SettingSoundActivity sound = Robolectric.buildActivity(SettingSoundActivity.class).setup().get();
        idleUntil(() -> detailRefreshes() > refreshes);
        assertEquals(View.VISIBLE, sound.findViewById(R.id.sound_enable_iv1).getVisibility());
        // The previews are silent placeholders: the media player is told how long they last.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        sound.findViewById(R.id.layout_listener2).performClick();
        ImageView preview2 = sound.findViewById(R.id.iv_listener2);
        assertEquals(R.drawable.setting_buddingvoice_icon_stop, shadowOf(preview2.getDrawable()).getCreatedFromResId());
        sound.findViewById(R.id.layout_listener1).performClick();
        assertEquals(R.drawable.setting_buddingvoice_icon_broadcast, shadowOf(preview2.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ImageView preview1 = sound.findViewById(R.id.iv_listener1);
        assertEquals(R.drawable.setting_buddingvoice_icon_broadcast, shadowOf(preview1.getDrawable()).getCreatedFromResId());
        sound.findViewById(R.id.layout_card2).performClick();
        idleUntil(() -> sound.findViewById(R.id.sound_enable_iv2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sound.findViewById(R.id.sound_enable_iv1).getVisibility());
        assertEquals("NANNAN", server.settings().detail(robotId).get("timbre").getAsString());

        reloadFromServer(robotId);
        SettingNomalActivity settings = Robolectric.buildActivity(SettingNomalActivity.class).setup().get();
        assertEquals(settings.getString(R.string.title_sound_setting_tip4),
                ((TextView) settings.findViewById(R.id.master_sound)).getText().toString());
    }

    @Test
    public void aboutListsAppRobotAndModuleVersions() {
        loggedInUser("9000000612", "secret1");
        String robotId = pairedRobot();
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        // the versions fetched on opening show at once
        idleUntil(() -> rows(about, R.id.list, R.id.title, R.id.content).contains("rom=1.0.0"));
        List<String> rows = rows(about, R.id.list, R.id.title, R.id.content);
        assertEquals(about.getString(R.string.rom_sn) + "=" + robotId, rows.get(1));
        assertEquals(4, rows.size());
    }

    @Test
    public void infoShowsTheRobotsKeysAndValues() {
        loggedInUser("9000000613", "secret1");
        String robotId = pairedRobot();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        idleUntil(() -> rows(info, R.id.lv_info, R.id.title, R.id.value).size() == 3);
        List<String> rows = rows(info, R.id.lv_info, R.id.title, R.id.value);
        assertEquals("id=" + robotId, rows.get(0));
        assertEquals("wifissid=HomeNet", rows.get(2));
        assertEquals(rows, AccountUtil.getMasterInfo(robotId).stream().map(i -> i.getKey() + "=" + i.getVal())
                .collect(java.util.stream.Collectors.toList()));
    }
}
