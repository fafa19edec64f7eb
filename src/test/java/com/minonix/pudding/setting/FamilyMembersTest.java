package com.minonix.pudding.setting;

import static com.minonix.pudding.setting.RobotSettingsTest.answer;
import static com.minonix.pudding.setting.RobotSettingsTest.idleUntilToast;
import static com.minonix.pudding.setting.RobotSettingsTest.pairedRobot;
import static com.minonix.pudding.setting.RobotSettingsTest.reloadFromServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.MemberManagerActivity;
import com.minonix.pudding.activity.PreAddPuddingActivity;
import com.minonix.pudding.dialog.IKnowDialog;
import com.minonix.pudding.dialog.InviteUserDialog;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.model.DelUser;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.model.InviteUser;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.util.Holders;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FamilyMembersTest extends ServerTest {

    private static MemberManagerActivity openMembers() {
        int refreshes = detailRefreshes();
        MemberManagerActivity members = Robolectric.buildActivity(MemberManagerActivity.class).setup().get();
        // the screen fetches the robot's detail when it opens: that answer comes first
        idleUntil(() -> detailRefreshes() > refreshes && !tiles(members).isEmpty());
        return members;
    }

    /** The member tiles of the grid, in order. */
    private static List<Holders.UserHolder> tiles(MemberManagerActivity members) {
        List<Holders.UserHolder> tiles = new ArrayList<>();
        ViewGroup grid = members.findViewById(R.id.layout_member);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getChildAt(j).getTag() instanceof Holders.UserHolder) {
                    tiles.add((Holders.UserHolder) row.getChildAt(j).getTag());
                }
            }
        }
        return tiles;
    }

    private static List<String> names(MemberManagerActivity members) {
        List<String> names = new ArrayList<>();
        for (Holders.UserHolder tile : tiles(members)) {
            names.add(tile.userName.getText().toString());
        }
        return names;
    }

    private static Holders.UserHolder tile(MemberManagerActivity members, String name) {
        for (Holders.UserHolder tile : tiles(members)) {
            if (name.equals(tile.userName.getText().toString())) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + name + " in " + names(members));
    }

    /** Taps a member's tile, then an action of the dialog it opens. */
    private static void act(MemberManagerActivity members, String name, int action) {
        tile(members, name).layoutItem.performClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    /** An account that another user will invite; the last one registered is the one logged in. */
    private static String register(String phone) {
        return loggedInUser(phone, "secret1").getUserId();
    }

    private static void invite(String robotId, String phone) {
        InviteUser invite = new InviteUser();
        invite.setMainctl(robotId);
        invite.setPhone(phone);
        boolean[] done = {false};
        ApiHelper.getInstance().inviteUser(invite, "test", r -> done[0] = true, e -> fail(e.toString()));
        idleUntil(() -> done[0]);
    }

    private static JsonElement member(String robotId, String userId) {
        for (JsonElement user : server.settings().detail(robotId).getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    @Test
    public void managerInvitesARegisteredPhoneAndTextsAnUnregisteredOne() {
        String invitedId = register("9000000622");
        loggedInUser("9000000621", "secret1");
        String robotId = pairedRobot();
        MemberManagerActivity members = openMembers();
        assertEquals(List.of("9000000621"), names(members));

        ViewGroup grid = members.findViewById(R.id.layout_member);
        // The manager alone: the invite tile sits next to their own.
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment popup = (DialogFragment) members.getSupportFragmentManager().findFragmentByTag("invite");
        EditText phone = popup.getDialog().findViewById(R.id.phone);
        phone.setText("900 000");
        popup.getDialog().findViewById(R.id.confirm).performClick();
        assertEquals(members.getString(R.string.login_check_phone_length), ShadowToast.getTextOfLatestToast());
        // ButterKnife takes the next click once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        phone.setText("900 000 06 22");
        popup.getDialog().findViewById(R.id.confirm).performClick();
        answer(null);
        idleUntilToast(members.getString(R.string.invite_user_succeed));
        assertTrue(member(robotId, invitedId) != null);
        idleUntil(() -> names(members).size() == 2);
        assertEquals(List.of("9000000621", "9000000622"), names(members));

        ViewGroup addRow = (ViewGroup) grid.getChildAt(grid.getChildCount() - 1);
        addRow.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        popup = (DialogFragment) members.getSupportFragmentManager().findFragmentByTag("invite");
        ((EditText) popup.getDialog().findViewById(R.id.phone)).setText("9000000699");
        popup.getDialog().findViewById(R.id.confirm).performClick();
        answer(null);
        idleUntil(() -> shadowOf(members).peekNextStartedActivity() != null);
        Intent sms = shadowOf(members).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:9000000699", sms.getDataString());
        assertEquals(members.getString(R.string.invite_content), sms.getStringExtra("sms_body"));
    }

    @Test
    public void managerRenamesRemarksRemovesAndHandsOver() {
        String carolId = register("9000000632");
        String daveId = register("9000000633");
        loggedInUser("9000000631", "secret1");
        String robotId = pairedRobot();
        invite(robotId, "9000000632");
        invite(robotId, "9000000633");
        reloadFromServer(robotId);
        MemberManagerActivity members = openMembers();
        assertEquals(3, names(members).size());

        act(members, "9000000631", R.id.change_name);
        answer("Mum");
        idleUntil(() -> names(members).contains("Mum"));
        act(members, "9000000632", R.id.change_name);
        answer("C");
        idleUntilToast(members.getString(R.string.update_failed_for_short_two_char));
        act(members, "9000000632", R.id.change_name);
        answer("Grandma");
        idleUntil(() -> names(members).contains("Grandma"));
        act(members, "9000000633", R.id.delete_mem);
        answer(null);
        idleUntil(() -> names(members).size() == 2);
        assertNull(member(robotId, daveId));
        act(members, "Grandma", R.id.change_manager);
        answer(null);
        idleUntilToast(members.getString(R.string.trans_succussed));
        assertTrue(member(robotId, carolId).getAsJsonObject().get("manager").getAsBoolean());

        reloadFromServer(robotId);
        MemberManagerActivity again = openMembers();
        idleUntil(() -> names(again).equals(List.of("Mum", "Grandma")));
        assertTrue(tile(again, "Grandma").manager.getVisibility() == View.VISIBLE);
        assertFalse(tile(again, "Mum").manager.getVisibility() == View.VISIBLE);
        tile(again, "Grandma").layoutItem.performClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, actions.findViewById(R.id.delete_mem).getVisibility());
    }

    @Test
    public void olderInviteDialogInvitesToo() {
        String invitedId = register("9000000652");
        loggedInUser("9000000651", "secret1");
        String robotId = pairedRobot();
        MemberManagerActivity members = openMembers();
        // the older dialog takes the robot's id where its parameter says phone number
        InviteUserDialog dialog = new InviteUserDialog(members, robotId);
        String[] result = {null};
        dialog.setSucListener(new InviteUserDialog.SucListener() {
            @Override
            public void success() {
                result[0] = "invited";
            }

            @Override
            public void error(String msg) {
                result[0] = msg;
            }
        });
        dialog.show();
        ((EditText) dialog.findViewById(R.id.phone)).setText("9000000652");
        dialog.findViewById(R.id.confirm).performClick();
        answer(null);
        idleUntil(() -> result[0] != null);
        assertEquals("invited", result[0]);
        assertTrue(member(robotId, invitedId) != null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void removedMemberIsToldAndLeftWithoutTheRobot() {
        LoginData manager = loggedInUser("9000000641", "secret1");
        String robotId = pairedRobot();
        LoginData member = loggedInUser("9000000642", "secret1");
        AccountUtil.setLoginData(manager);
        invite(robotId, "9000000642");
        AccountUtil.setLoginData(member);
        MasterDetail robot = new MasterDetail();
        robot.setId(robotId);
        AccountUtil.setMasterDetail(robot);
        AccountUtil.setCurrentMasterId(robotId);
        MemberManagerActivity members = openMembers();

        AccountUtil.setLoginData(manager);
        DelUser remove = new DelUser();
        remove.setMainctl(robotId);
        remove.setUserId(member.getUserId());
        boolean[] removed = {false};
        ApiHelper.getInstance().deleteUser(remove, "test", r -> removed[0] = true, e -> fail(e.toString()));
        idleUntil(() -> removed[0]);
        AccountUtil.setLoginData(member);
        // the member's next refresh (as the home screen's polling makes it) is refused with -312
        IntentUtil.startNetworkService(members);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof IKnowDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(ErrorCodeData.getErrorMsg(-312), ((TextView) notice.findViewById(R.id.message)).getText().toString());
        assertEquals(0, AccountUtil.getMasterCount());
        notice.findViewById(R.id.cancel).performClick();
        idleUntil(() -> shadowOf(members).peekNextStartedActivity() != null);
        assertEquals(PreAddPuddingActivity.class.getName(),
                shadowOf(members).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inviteeWaitingToAddARobotGoesHomeWithTheSharedOne() {
        register("9000000662");
        loggedInUser("9000000661", "secret1");
        String robotId = pairedRobot();
        LoginData manager = AccountUtil.getLoginData();
        // the invitee logs in on a phone bound to the push cloud and, with no robot, waits on PreAddPudding
        AccountUtil.clearCache();
        server.push().bind(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CustomEditText) login.findViewById(R.id.phone)).setText("9000000662");
        ((CustomEditText) login.findViewById(R.id.pwd)).setText("secret1");
        login.findViewById(R.id.butn_login).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        PreAddPuddingActivity waiting = Robolectric.buildActivity(PreAddPuddingActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        LoginData invitee = AccountUtil.getLoginData();

        AccountUtil.setLoginData(manager);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        invite(robotId, "9000000662");
        AccountUtil.setLoginData(invitee);
        runPushService();
        idleUntil(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                shadowOf(waiting).getNextStartedActivity()).setup().get();
        assertEquals(robotId, ((TextView) home.findViewById(R.id.homepage_pudding_name)).getText().toString());
    }
}
