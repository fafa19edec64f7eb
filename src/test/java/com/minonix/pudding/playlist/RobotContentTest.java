package com.minonix.pudding.playlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.minonix.pudding.ServerTest;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.util.AccountUtil;

import org.junit.After;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Base of the tests of content played on the robot: a user with a paired robot, screens started
 * from the Intents the app builds.
 */
public abstract class RobotContentTest extends ServerTest {

    /** The login data is a static of the app: leave later test classes a logged-out start. */
    @After
    public void loggedOut() {
        AccountUtil.clearCache();
    }

    protected static HomePageCenterData content(String act, int id, int pid, String title) {
        HomePageCenterData data = new HomePageCenterData();
        data.setAct(act);
        data.setId(id);
        data.setPid(pid);
        data.setTitle(title);
        return data;
    }

    /** A plain screen to start others from. */
    protected static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the activity the screen asked to start (and takes the Intent off its queue). */
    protected static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getName() + ", started " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the 3 s delay of the master-status poll pass, then waits for the condition. */
    protected static void afterStatusPoll(java.util.function.BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(condition);
    }

    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
