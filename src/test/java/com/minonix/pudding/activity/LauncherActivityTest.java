package com.minonix.pudding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.minonix.pudding.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void loggedOutUserStartsAtPreLogin() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PreLoginActivity.class.getName(), next.getComponent().getClassName());

        PreLoginActivity preLogin = Robolectric.buildActivity(PreLoginActivity.class, next).setup().get();
        assertEquals("Log in", ((Button) preLogin.findViewById(R.id.to_login)).getText().toString());
        assertEquals("Register", ((Button) preLogin.findViewById(R.id.to_regist)).getText().toString());
    }
}
