package com.minonix.pudding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.model.RegisterReq;
import com.minonix.pudding.model.ValidCode;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.PasswordUtil;
import com.minonix.pudding.view.CustomEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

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

    /** The app keeps the login data in a static, which outlives a test: each starts logged out. */
    @Before
    public void loggedOut() {
        AccountUtil.clearCache();
    }

    /** The screen the activity started last, built with the Intent the app made. */
    private static Activity open(Activity from) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitToast(int stringId) {
        String expected = RuntimeEnvironment.getApplication().getString(stringId);
        idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks a button of the dialog on screen. */
    private static void clickDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
    }

    /** Waits for a question (CustomDialog) on screen and returns its message. */
    private static String question() {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    /** Logs a new account in through the login screen and opens the user settings from it. */
    private static SettingUserActivity settingsOf(String phone) {
        registerAccount(phone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, phone);
        type(login, R.id.pwd, PASSWORD);
        login.findViewById(R.id.butn_login).performClick();
        idleUntil(AccountUtil::isLogin);
        shadowOf(login).getNextStartedActivity();
        IntentUtil.startSettingUserActivity(login);
        return (SettingUserActivity) open(login);
    }

    @Test
    public void preLoginButtonsOpenLoginAndRegister() {
        PreLoginActivity preLogin = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        preLogin.findViewById(R.id.to_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(preLogin));
        preLogin.findViewById(R.id.to_regist).performClick();
        assertEquals(RegisterInputActivity.class.getName(), next(preLogin));
    }

    @Test
    public void registerRefusesWrongCodeThenLogsIn() {
        PreLoginActivity preLogin = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        preLogin.findViewById(R.id.to_regist).performClick();
        Activity phoneScreen = open(preLogin);
        type(phoneScreen, R.id.phone, "9001000002");
        phoneScreen.findViewById(R.id.btn_send_code).performClick();
        Activity codeScreen = open(phoneScreen);
        assertTrue(codeScreen instanceof RegisterInputVCodeActivity);
        String code = server.accounts().lastCode("9001000002");
        type(codeScreen, R.id.input_vcode, code.equals("1111") ? "2222" : "1111");
        type(codeScreen, R.id.pwd, PASSWORD);
        codeScreen.findViewById(R.id.btn_register).performClick();
        waitToast(R.string.valid_timeout_or_notright_msg);
        assertFalse(AccountUtil.isLogin());

        type(codeScreen, R.id.input_vcode, code);
        codeScreen.findViewById(R.id.btn_register).performClick();
        idleUntil(AccountUtil::isLogin);
        assertEquals("9001000002", AccountUtil.getLoginData().getPhone());
        assertEquals(PreAddPuddingActivity.class.getName(), next(codeScreen));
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

    @Test
    public void loginRefusesWrongPasswordAndOffersRegisterForUnknownPhone() {
        registerAccount("9001000003");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "9001000003");
        type(login, R.id.pwd, "wrong-secret");
        login.findViewById(R.id.butn_login).performClick();
        waitToast(R.string.register_pwd_error);

        type(login, R.id.phone, "9001000004");
        login.findViewById(R.id.butn_login).performClick();
        assertEquals(login.getString(R.string.login_forward_to_register_msg), question());
        assertFalse(AccountUtil.isLogin());
        clickDialog(R.id.confirm);
        Activity register = open(login);
        assertTrue(register instanceof RegisterInputActivity);
        assertEquals("9001000004", ((CustomEditText) register.findViewById(R.id.phone)).getText());
    }

    @Test
    public void areaCodePickedShowsOnLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.area_code_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        AreaCodeActivity picker = Robolectric.buildActivity(AreaCodeActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        assertEquals("+375 Belarus", list.getAdapter().getItem(2));
        shadowOf(list).performItemClick(2);
        assertTrue(picker.isFinishing());
        shadowOf(login).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertEquals("+375", text(login, R.id.code_show_name));
        assertEquals("Belarus", text(login, R.id.code_name));
    }

    @Test
    public void forgottenPasswordResetThenNewPasswordLogsIn() {
        registerAccount("9001000005");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.butn_forget_pwd).performClick();
        Activity phoneScreen = open(login);
        type(phoneScreen, R.id.phone, "9001000005");
        phoneScreen.findViewById(R.id.btn_send_code).performClick();
        Activity codeScreen = open(phoneScreen);
        assertTrue(codeScreen instanceof ForgetPwdCodeActivity);
        type(codeScreen, R.id.input_vcode, server.accounts().lastCode("9001000005"));
        type(codeScreen, R.id.pwd, "newsecret");
        codeScreen.findViewById(R.id.btn_reset_pwd).performClick();
        Activity again = open(codeScreen);
        assertTrue(again instanceof LoginActivity);
        type(again, R.id.phone, "9001000005");
        type(again, R.id.pwd, "newsecret");
        again.findViewById(R.id.butn_login).performClick();
        idleUntil(AccountUtil::isLogin);
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() throws Exception {
        SettingUserActivity settings = settingsOf("9001000006");
        assertEquals("9001000006", text(settings, R.id.phone));
        // an older version left its copy of the login data behind
        File saved = new File(FileUtil.getNewSerialPath(), "login_data.ser");
        idleUntil(saved::exists);
        File old = new File(FileUtil.getOldSerialPath(), "login_data.ser");
        old.getParentFile().mkdirs();
        Files.copy(saved.toPath(), old.toPath());
        settings.findViewById(R.id.layout_logout).performClick();
        assertEquals(settings.getString(R.string.logout_content), question());
        clickDialog(R.id.confirm);
        assertFalse(AccountUtil.isLogin());
        assertEquals(LoginActivity.class.getName(), next(settings));
    }

    @Test
    public void expiredSessionAsksToLogInAgain() {
        SettingUserActivity settings = settingsOf("9001000007");
        server.accounts().expireTokens();
        settings.findViewById(R.id.layout_user_name).performClick();
        ((CustomEditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_name)).setText("Grandma");
        clickDialog(R.id.confirm);
        assertEquals(settings.getString(R.string.token_timeout), question());
        clickDialog(R.id.confirm);
        idleUntil(() -> !AccountUtil.isLogin());
        assertEquals(LoginActivity.class.getName(), next(settings));
    }

    @Test
    public void settingsRenameAndUploadAvatar() throws Exception {
        SettingUserActivity settings = settingsOf("9001000008");
        settings.findViewById(R.id.layout_user_name).performClick();
        ((CustomEditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_name)).setText("Grandma");
        clickDialog(R.id.confirm);
        idleUntil(() -> "Grandma".equals(text(settings, R.id.user_name)));

        File photo = new File(settings.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        settings.findViewById(R.id.layout_avatar).performClick();
        clickDialog(R.id.from_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.butn_right).performClick();
        shadowOf(settings).receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
        idleUntil(() -> server.accounts().avatar("9001000008") != null);
        assertTrue(server.accounts().avatar("9001000008").startsWith(server.url() + "/files/"));
    }

    @Test
    public void updatePasswordWithOldOne() {
        SettingUserActivity settings = settingsOf("9001000009");
        settings.findViewById(R.id.layout_update_pwd).performClick();
        Activity screen = open(settings);
        type(screen, R.id.old_pwd, PASSWORD);
        type(screen, R.id.new_pwd, "newsecret");
        type(screen, R.id.confirm_pwd, "newsecret");
        screen.findViewById(R.id.butn_update_pwd).performClick();
        waitToast(R.string.update_pwd_succeed);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updatePhoneShowsNewPhoneInSettings() {
        SettingUserActivity settings = settingsOf("9001000010");
        settings.findViewById(R.id.layout_update_phone).performClick();
        // another app's broadcast of the same action does not reach the settings
        settings.sendBroadcast(new Intent("com.minonix.pudding.action.UserPhoneUpdated").putExtra("EXTRA_PHONE", "0000"));
        Activity screen = open(settings);
        assertEquals("9001000010", text(settings, R.id.phone));
        type(screen, R.id.phone, "9001000011");
        screen.findViewById(R.id.btn_resend_vcode).performClick();
        idleUntil(() -> server.accounts().lastCode("9001000011") != null);
        type(screen, R.id.pwd, PASSWORD);
        type(screen, R.id.input_vcode, server.accounts().lastCode("9001000011"));
        screen.findViewById(R.id.butn_login).performClick();
        idleUntil(() -> "9001000011".equals(text(settings, R.id.phone)));
        assertTrue(screen.isFinishing());
    }
}
