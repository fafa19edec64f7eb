package com.minonix.pudding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.model.RegisterReq;
import com.minonix.pudding.model.ValidCode;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.PasswordUtil;
import com.minonix.pudding.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    private static final String PASSWORD = "secret1";

    /** An account on the server, made through the app's own API calls. */
    private static void registerAccount(String phone) {
        final boolean[] done = {false};
        ValidCode validCode = new ValidCode();
        validCode.setPhone(phone);
        validCode.setUsage("register");
        ApiHelper.getInstance().sendValidCode(validCode, "test", r -> done[0] = true, e -> fail(e.toString()));
        idleUntil(() -> done[0]);
        done[0] = false;
        RegisterReq req = new RegisterReq();
        req.setPhone(phone);
        req.setPasswd(PasswordUtil.getJuanPassword(PASSWORD));
        req.setValidcode(server.accounts().lastCode(phone));
        ApiHelper.getInstance().register(req, "test", r -> done[0] = true, e -> fail(e.toString()));
        idleUntil(() -> done[0]);
    }

    private static void type(Activity activity, int id, String text) {
        ((CustomEditText) activity.findViewById(id)).setText(text);
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void loginWithoutRobotOpensPreAddPudding() {
        assertEquals(server.url(), AppConfig.URL_HOST);
        registerAccount("9001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "9001");
        type(login, R.id.pwd, PASSWORD);
        login.findViewById(R.id.butn_login).performClick();
        idleUntil(AccountUtil::isLogin);
        assertEquals("9001", AccountUtil.getLoginData().getPhone());
        idleUntil(() -> login.isFinishing());
        assertEquals(PreAddPuddingActivity.class.getName(), next(login));
    }
}
