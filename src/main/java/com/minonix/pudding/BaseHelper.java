/*
 * Keeps a process-wide list of running activities and attaches broadcast receivers to an activity
 * so that app-wide actions can finish screens, react to network changes and show session,
 * device-update, invitation and video prompts. Each receiver is built with one activity and keeps
 * it; most prompt branches act only when that activity is the last entry in the shared
 * runningActivities list. Each public dialog field holds the current prompt of one kind, so a
 * second broadcast does not stack a duplicate while one is showing. onResume and onPause work as a
 * pair through two shared-preference keys to add up foreground time and report it as a session
 * once a gap longer than 30 seconds is seen.
 */
package com.minonix.pudding;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.RegisterInputVCodeActivity;
import com.minonix.pudding.activity.MinonixVideoActivity;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.dialog.UpdateMasterDialog;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.DialogUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NetworkUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The receivers, currentActivity and the dialog fields belong to each instance, but
 * runningActivities is static, so every instance reads and changes the same list.
 */
public class BaseHelper {
    private final static String TAG = "BaseHelper";
    /**
     * Ordered by the time of each activity's latest addRunningActivity call; the receivers treat
     * the last element as the top activity. It stays null until the first add.
     */
    private static LinkedList<Activity> runningActivities;

    private BaseReceiver baseReceiver;
    private BaseReceiver dialogReceiver;
    private InvitedReceiver invitedReceiver;


    /**
     * Set only in registerBaseReceiver and read by isNoNetWork, so it is null until a base
     * receiver has been registered.
     */
    private Activity currentActivity;

    /**
     * Non-null while a token-timeout prompt exists; its dismiss listener sets it back to null, and
     * a showing instance blocks a second one.
     */
    public CustomDialog mTokenTimeoutDialog;

    /**
     * master old version
     */
    public CustomDialog mMasterIsOlderVersionDialog;

    /**
     * force update master success
     */
    public UpdateMasterDialog mMasterUpdateSuccessDialog;

    /**
     * force update master failed dialog
     */
    public UpdateMasterDialog mMasterUpdateFailedDialog;

    public CustomDialog mRequestBindDialog;
    /**
     * Holds the rejection notice while it exists; its dismiss listener clears it.
     */
    public CustomDialog mRequestRejectDialog;
    /**
     * Holds the video invitation prompt while it exists; its dismiss listener clears it.
     */
    public CustomDialog mRequestVideoDialog;

    /**
     * Returns the static list itself, so changes made by callers affect the top-activity checks in
     * the receivers; it is null before the first add.
     */
    public LinkedList<Activity> getRunningActivities() {
        return runningActivities;
    }

    /**
     * Needs addRunningActivity to have run at least once, because the list is only created there.
     */
    public boolean checkRunningActivity(Activity activity) {
        return runningActivities.contains(activity);
    }

    /**
     * Removing before appending moves an activity already in the list to the end, so it is never
     * listed twice and the tail is always the latest caller. For example [A, B] plus A gives [B,
     * A].
     */
    public void addRunningActivity(Activity activity) {
        if (runningActivities == null) {
            runningActivities = new LinkedList<Activity>();
        }
        removeRunningActivity(activity);
        runningActivities.add(activity);
    }

    /**
     * Does nothing when the list was never created or the activity is absent; otherwise it removes
     * that activity.
     */
    public void removeRunningActivity(Activity activity) {
        if (runningActivities != null && runningActivities.contains(activity)) {
            runningActivities.remove(activity);
        }
    }

    /**
     * Calls unRegisterBaseReceiver first, so calling this again on the same helper replaces the
     * earlier receiver instead of adding a second one.
     */
    public void registerBaseReceiver(final Activity activity) {
        currentActivity = activity;
        unRegisterBaseReceiver(activity);
        baseReceiver = new BaseReceiver(activity);
        IntentFilter intentFilter = new IntentFilter();
        // These actions match the finish, network and device-update branches of
        // BaseReceiver.onReceive.
        intentFilter.addAction("com.minonix.pudding.action.showHome");
        intentFilter.addAction("com.minonix.pudding.action.FinishActivity");
        intentFilter.addAction("com.minonix.pudding.action.FinishHome");
        intentFilter.addAction("com.minonix.pudding.action.receiver.netChanged");
        intentFilter.addAction("com.minonix.pudding.action.showLogin");
        intentFilter.addAction("com.minonix.pudding.action.receiver.master.is.older.version");
        intentFilter.addAction("com.minonix.pudding.action.receiver.master.is.dormant.posted");
        intentFilter.addAction("com.minonix.pudding.action.receiver.master.force_update_success");
        intentFilter.addAction("com.minonix.pudding.action.receiver.master.force_update_failed");
        activity.registerReceiver(baseReceiver, intentFilter);
    }

    public void unRegisterBaseReceiver(Activity activity) {
        if (baseReceiver != null) {
            activity.unregisterReceiver(baseReceiver);
            baseReceiver = null;
        }
    }

    /**
     * Uses a second BaseReceiver instance with its own filter, so the prompt actions can be
     * attached and detached apart from the base receiver.
     */
    public void registerDialogReceiver(Activity activity) {
        unregisterDialogReceiver(activity);
        dialogReceiver = new BaseReceiver(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minonix.pudding.action.token.timeout");
        intentFilter.addAction("com.minonix.pudding.action.receiver.macNotBind");
        intentFilter.addAction("com.minonix.pudding.action.receiver.removeMember");
        intentFilter.addAction("com.minonix.pudding.action.receiver.inviteMember");
        intentFilter.addAction("com.minonix.pudding.action.receiver.requestReject");
        intentFilter.addAction("com.minonix.pudding.action.receiver.masterSendVideo");
        // The overload that takes flags exists from API 33, and RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(dialogReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(dialogReceiver, intentFilter);
        }
    }

    /**
     * Mirrors unRegisterBaseReceiver: it unregisters only when a receiver is held, then drops the
     * reference so a second call does nothing.
     */
    public void unregisterDialogReceiver(Activity activity) {
        if (dialogReceiver != null) {
            activity.unregisterReceiver(dialogReceiver);
            dialogReceiver = null;
        }
    }

    /**
     * Replaces any previously held InvitedReceiver and listens for the single invitation action.
     */
    public void registInvatedReceiver(final Activity activity) {
        unRegistInvatedReceiver(activity);
        invitedReceiver = new InvitedReceiver(activity);
        IntentFilter invitedIntentFilter = new IntentFilter();
        invitedIntentFilter.addAction("com.minonix.pudding.action.MasterInvated");
        activity.registerReceiver(invitedReceiver, invitedIntentFilter);
    }

    /**
     * Returns early when nothing is registered, so repeated calls are harmless.
     */
    public void unRegistInvatedReceiver(final Activity activity) {
        if (invitedReceiver == null) {
            return;
        }
        activity.unregisterReceiver(invitedReceiver);
        invitedReceiver = null;
    }

    /**
     * Only BaseActivity subclasses react; any other activity is ignored. The new net state is
     * always passed to networkChanged. Then state 2 shows a toast and calls networkOffline, and
     * every other state calls PushManager.resumeWork with the application context.
     */
    public void onNetWorkHandle(Activity activity) {
        int state = NetworkUtil.getNetworkState(activity);
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.networkChanged(NetworkUtil.getNetState(baseActivity));
            // state 2 means no network
            if (state == 2) {
                Toaster.show(R.string.network_disable);
                baseActivity.networkOffline();
            } else {
                PushManager.resumeWork(activity.getApplicationContext());
            }
        }
    }

    /**
     * Reads the state through currentActivity, so registerBaseReceiver must have run first. It is
     * true only for state 2, the same value onNetWorkHandle treats as offline.
     */
    public boolean isNoNetWork() {
        int state = NetworkUtil.getNetworkState(currentActivity);
        if (state == 2) {
            return true;
        }
        return false;
    }

    /**
     * An inner class, so it reads the helper's dialog fields and the static list directly. Each
     * instance acts for the activity it was built with. The whole dispatch is wrapped in one
     * try/catch that prints the stack trace, so an exception in any branch stops that branch
     * without leaving onReceive.
     */
    class BaseReceiver extends BroadcastReceiver {
        private Activity activity;

        public BaseReceiver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MLog.logi(TAG, "BaseReceiver onReceive action:" + intent.getAction());
                // Finishes every listed activity except HomePageActivity instances. Each finish
                // call has its own try/catch, so one failure does not stop the rest.
                if ("com.minonix.pudding.action.showHome".equals(intent.getAction())) {
                    if (runningActivities != null) {
                        if (runningActivities.isEmpty()) {
                            return;
                        }
                        for (Activity a : runningActivities) {
                            if (a instanceof HomePageActivity) {
                                continue;
                            }
                            try {
                                a.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if ("com.minonix.pudding.action.showLogin".equals(intent.getAction())) {
                    if (runningActivities != null) {
                        if (runningActivities.isEmpty()) {
                            return;
                        }
                        for (Activity a : runningActivities) {
                            if (a instanceof LoginActivity) {
                                continue;
                            }
                            try {
                                a.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if ("com.minonix.pudding.action.FinishActivity".equals(intent.getAction())) {
                    if (runningActivities != null) {
                        if (runningActivities.isEmpty()) {
                            return;
                        }
                        for (Activity a : runningActivities) {
                            try {
                                a.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if ("com.minonix.pudding.action.token.timeout".equals(intent.getAction())) {
                    // The extra defaults to false, so a timeout broadcast without EXTRA_LOGOUT set
                    // to true does nothing.
                    boolean isLogout = intent.getBooleanExtra("EXTRA_LOGOUT", false);
                    if (!isLogout) {
                        return;
                    }

                    // Both checks together require this receiver's activity to be the last list
                    // entry. With [Home, Detail], Home's receiver sees index 0, not 1, and
                    // returns, so only Detail's receiver goes on. If the list was never created,
                    // this call throws and the outer catch handles it.
                    if (runningActivities.indexOf(activity) < 0) {
                        return;
                    }
                    if (runningActivities.indexOf(activity) != runningActivities.size() - 1) {
                        return;
                    }
                    // The login and verification-code screens never show this prompt.
                    if (activity instanceof LoginActivity) {
                        return;
                    }
                    if (activity instanceof RegisterInputVCodeActivity) {
                        return;
                    }
                    // A prompt already on screen blocks a new one; a leftover instance that is not
                    // showing is cancelled and replaced.
                    if (mTokenTimeoutDialog != null && mTokenTimeoutDialog.isShowing()) {
                        return;
                    }
                    if (mTokenTimeoutDialog != null) {
                        mTokenTimeoutDialog.cancel();
                        mTokenTimeoutDialog = null;
                    }

                    mTokenTimeoutDialog = new CustomDialog(activity);
                    mTokenTimeoutDialog.setTitle(R.string.title_notify);
                    mTokenTimeoutDialog.setMessage(R.string.token_timeout);
                    mTokenTimeoutDialog.setConfirm(activity.getString(R.string.butn_confirm), null);

                    // The confirm button has no listener of its own, so logout happens here:
                    // whatever way the dialog closes, the field is cleared and IntentUtil.logout
                    // is called.
                    mTokenTimeoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // 每次dismiss时将mTokenTimeoutDialog置空
                            mTokenTimeoutDialog = null;
                            IntentUtil.logout(activity, true);
                        }
                    });
                    mTokenTimeoutDialog.show();
                } else if ("com.minonix.pudding.action.receiver.master.is.older.version".endsWith(intent.getAction())) {
                    if (runningActivities.indexOf(activity) < 0) {
                        return;
                    }
                    if (runningActivities.indexOf(activity) != runningActivities.size() - 1) {
                        return;
                    }
                    if (activity instanceof LoginActivity) {
                        return;
                    }
                    if (activity instanceof RegisterInputVCodeActivity) {
                        return;
                    }
                    if (mMasterIsOlderVersionDialog != null && mMasterIsOlderVersionDialog.isShowing()) {
                        return;
                    }
                    if (mMasterIsOlderVersionDialog != null) {
                        mMasterIsOlderVersionDialog.cancel();
                        mMasterIsOlderVersionDialog = null;
                    }

                    mMasterIsOlderVersionDialog = new CustomDialog(activity);
                    mMasterIsOlderVersionDialog.setTitle(R.string.master_is_older_version_tip_title);
                    mMasterIsOlderVersionDialog.setMessage(R.string.master_is_older_version);
                    //去更新按钮
                    mMasterIsOlderVersionDialog.setConfirm(activity.getString(R.string.update_older_master), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMasterIsOlderVersionDialog = null;
                            IntentUtil.startSettingNomalActivity(activity);
                        }
                    });
                    mMasterIsOlderVersionDialog.setCancel(R.string.later_on, null);

                    mMasterIsOlderVersionDialog.show();
                } else if ("com.minonix.pudding.action.receiver.master.is.dormant.posted".endsWith(intent.getAction())) {
                    if (runningActivities.indexOf(activity) < 0) {
                        return;
                    }
                    if (runningActivities.indexOf(activity) != runningActivities.size() - 1) {
                        return;
                    }
                    if (activity instanceof LoginActivity) {
                        return;
                    }
                    if (activity instanceof RegisterInputVCodeActivity) {
                        return;
                    }
                    Toaster.show(GlobalApplication.mApp.getString(R.string.play_error_code_master_is_on_dormanc_past));
                } else if ("com.minonix.pudding.action.receiver.netChanged".equals(intent.getAction())) {
                    // Delegates to onNetWorkHandle using this receiver's activity, not
                    // currentActivity.
                    onNetWorkHandle(activity);
                } else if ("com.minonix.pudding.action.receiver.macNotBind".equals(intent.getAction())) {
                    // This branch has no top-activity guard, so every dialog receiver that gets
                    // the broadcast shows its own dialog. On dismissal it goes to the pre-add
                    // screen when the master count is 0, otherwise to the home page.
                    DialogUtil.showRemoveMemberDialog(activity, ErrorCodeData.getErrorMsg(-312), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (AccountUtil.getMasterCount() == 0) {
                                IntentUtil.showPreAddPuddingActivity(activity);
                            } else {
                                IntentUtil.showHomePageActivity(activity, true);
                            }
                        }
                    });
                } else if ("com.minonix.pudding.action.receiver.removeMember".equals(intent.getAction())) {
                    // The message comes from the push extra. The routing after dismissal matches
                    // the macNotBind branch, written with an early return.
                    String msg = intent.getStringExtra("EXTRA_PUSH_MSG_CONTENT");
                    DialogUtil.showRemoveMemberDialog(activity, msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (AccountUtil.getMasterCount() == 0) {
                                IntentUtil.showPreAddPuddingActivity(activity);
                                return;
                            }
                            IntentUtil.showHomePageActivity(activity, true);
                        }
                    });
                } else if ("com.minonix.pudding.action.receiver.inviteMember".equals(intent.getAction())) {
                    // The dialog is local and not kept in a field, so each broadcast opens another
                    // one, with no top-activity guard.
                    String msg = intent.getStringExtra("EXTRA_PUSH_MSG_CONTENT");
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.setTitle(R.string.title_notify);
                    dialog.setMessage(msg);
                    dialog.setConfirm(R.string.butn_iknow, null);
                    dialog.show();
                } else if ("com.minonix.pudding.action.receiver.requestReject".equals(intent.getAction())) {

                    // Uses the same top-activity and screen-type guards as the other prompts.
                    if (runningActivities.indexOf(activity) < 0) {
                        return;
                    }
                    if (runningActivities.indexOf(activity) != runningActivities.size() - 1) {
                        return;
                    }
                    if (activity instanceof LoginActivity) {
                        return;
                    }
                    if (activity instanceof RegisterInputVCodeActivity) {
                        return;
                    }

                    String title = intent.getStringExtra("EXTRA_TITLE");
                    // An empty or missing title only writes a log line, so no notice appears.
                    if (TextUtils.isEmpty(title)) {
                        MLog.logd("ACTION_BROADCAST_REQ_REJECT title is null");
                        return;
                    }

                    if (mRequestRejectDialog != null && mRequestRejectDialog.isShowing()) {
                        return;
                    }
                    if (mRequestRejectDialog != null) {
                        mRequestRejectDialog.cancel();
                        mRequestRejectDialog = null;
                    }
                    mRequestRejectDialog = new CustomDialog(activity);

                    mRequestRejectDialog.setTitle(R.string.title_notify);
                    mRequestRejectDialog.setMessage(title);
                    mRequestRejectDialog.setConfirm(activity.getString(R.string.butn_iknow), null);

                    // Clearing the field on dismiss lets the next rejection broadcast build a new
                    // dialog.
                    mRequestRejectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mRequestRejectDialog = null;
                        }
                    });
                    mRequestRejectDialog.show();
                } else if ("com.minonix.pudding.action.receiver.masterSendVideo".equals(intent.getAction())) {

                    // Uses the usual guards, plus a check that skips the prompt when the top
                    // activity is already the video screen.
                    if (runningActivities.indexOf(activity) < 0) {
                        return;
                    }
                    if (runningActivities.indexOf(activity) != runningActivities.size() - 1) {
                        return;
                    }
                    if (activity instanceof LoginActivity) {
                        return;
                    }
                    if (activity instanceof RegisterInputVCodeActivity) {
                        return;
                    }
                    if (activity instanceof MinonixVideoActivity) {
                        return;
                    }

                    String title = intent.getStringExtra("EXTRA_TITLE");
                    // Declared final so the confirm listener can capture it.
                    final String masterId = intent.getStringExtra("EXTRA_MASTER_ID");
                    // Only the title decides whether to prompt; the shown message comes from a
                    // resource, so the title text itself is not displayed.
                    if (TextUtils.isEmpty(title)) {
                        return;
                    }

                    if (mRequestVideoDialog != null && mRequestVideoDialog.isShowing()) {
                        return;
                    }
                    if (mRequestVideoDialog != null) {
                        mRequestVideoDialog.cancel();
                        mRequestVideoDialog = null;
                    }
                    mRequestVideoDialog = new CustomDialog(activity);

                    mRequestVideoDialog.setTitle(R.string.title_invite_video);
                    mRequestVideoDialog.setMessage(R.string.msg_invite_video);
                    // Cancel only records event 182; confirm records 181 before acting.
                    mRequestVideoDialog.setCancel(R.string.butn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventAgent.onEvent("182");
                        }
                    });
                    mRequestVideoDialog.setConfirm(R.string.butn_accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventAgent.onEvent("181");
                            // Switches the current master only when both ids are non-empty and
                            // differ. For example, incoming "b" with current "a" becomes "b"; if
                            // the current id is empty, it is left alone. The video screen opens in
                            // every case.
                            if (!TextUtils.isEmpty(masterId)
                                    && !TextUtils.isEmpty(AccountUtil.getCurrentMasterId())
                                    && !TextUtils.equals(masterId, AccountUtil.getCurrentMasterId())) {
                                AccountUtil.setCurrentMasterId(masterId);
                            }
                            IntentUtil.startMinonixVideoActivity(activity);
                        }
                    });
                    mRequestVideoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mRequestVideoDialog = null;
                        }
                    });
                    mRequestVideoDialog.show();
                } else if ("com.minonix.pudding.action.receiver.master.force_update_success".equals(intent.getAction())) {

                    // The update-success branch uses the same guards and the same showing check
                    // and replace step as the other prompts.
                    if (runningActivities.indexOf(activity) < 0) {
                        return;
                    }
                    if (runningActivities.indexOf(activity) != runningActivities.size() - 1) {
                        return;
                    }
                    if (activity instanceof LoginActivity) {
                        return;
                    }
                    if (activity instanceof RegisterInputVCodeActivity) {
                        return;
                    }
                    if (mMasterUpdateSuccessDialog != null && mMasterUpdateSuccessDialog.isShowing()) {
                        return;
                    }
                    if (mMasterUpdateSuccessDialog != null) {
                        mMasterUpdateSuccessDialog.cancel();
                        mMasterUpdateSuccessDialog = null;
                    }
                    String updateFeature = intent.getStringExtra("EXTRA_MASTER_UPDATE_FEATURE");
                    mMasterUpdateSuccessDialog = new UpdateMasterDialog(activity);
                    // With feature text, the dialog shows a titled, left-aligned release note.
                    // Without it, the title is empty and a fixed success message is shown.
                    if (!TextUtils.isEmpty(updateFeature)) {
                        mMasterUpdateSuccessDialog.setTitle(R.string.update_pudding_title);
                        mMasterUpdateSuccessDialog.setMessage(updateFeature);
                        mMasterUpdateSuccessDialog.setMessageLeftGravity();
                        mMasterUpdateSuccessDialog.setConfirm(activity.getString(R.string.butn_get), null);
                    } else {
                        mMasterUpdateSuccessDialog.setTitle("");
                        mMasterUpdateSuccessDialog.setMessage(R.string.update_pudding_successed_title);
                        mMasterUpdateSuccessDialog.setConfirm(activity.getString(R.string.butn_begin_use), null);
                    }
                    mMasterUpdateSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMasterUpdateSuccessDialog = null;
                        }
                    });
                    mMasterUpdateSuccessDialog.show();
                    // The stored update timestamp is reset right after the dialog is shown; the
                    // early returns above skip this reset.
                    SharedPreferencesUtil.resetMasterUpdateingTime();
                } else if ("com.minonix.pudding.action.receiver.master.force_update_failed".equals(intent.getAction())) {
                    // The failure branch mirrors the success branch: same guards, fixed message,
                    // and the same reset after showing.
                    if (runningActivities.indexOf(activity) < 0) {
                        return;
                    }
                    if (runningActivities.indexOf(activity) != runningActivities.size() - 1) {
                        return;
                    }
                    if (activity instanceof LoginActivity) {
                        return;
                    }
                    if (activity instanceof RegisterInputVCodeActivity) {
                        return;
                    }
                    if (mMasterUpdateFailedDialog != null && mMasterUpdateFailedDialog.isShowing()) {
                        return;
                    }
                    if (mMasterUpdateFailedDialog != null) {
                        mMasterUpdateFailedDialog.cancel();
                        mMasterUpdateFailedDialog = null;
                    }
                    mMasterUpdateFailedDialog = new UpdateMasterDialog(activity);
                    mMasterUpdateFailedDialog.setTitle("");
                    mMasterUpdateFailedDialog.setMessage(R.string.master_update_failed);
                    mMasterUpdateFailedDialog.setConfirm(activity.getString(R.string.butn_try_later), null);
                    mMasterUpdateFailedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMasterUpdateFailedDialog = null;
                        }
                    });
                    mMasterUpdateFailedDialog.show();
                    SharedPreferencesUtil.resetMasterUpdateingTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A static nested class, so it uses no helper state, only its own activity. Missing or empty
     * EXTRA_CONTENT leads straight to openHomeThenFinish; otherwise a notice is shown and
     * dismissing it leads there.
     */
    final static class InvitedReceiver extends BroadcastReceiver {
        private Activity activity;

        public InvitedReceiver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("EXTRA_CONTENT");
            if (TextUtils.isEmpty(content)) {
                openHomeThenFinish();
            } else {
                CustomDialog dialog = new CustomDialog(activity);
                dialog.setTitle(R.string.title_notify);
                dialog.setMessage(content);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        openHomeThenFinish();
                    }
                });
                dialog.show();
            }

        }

        /**
         * Does nothing when the master count is 0, so the activity stays open. Otherwise it opens
         * the home page and finishes the activity 500 ms later.
         */
        private void openHomeThenFinish() {
            if (AccountUtil.getMasterCount() > 0) {
                IntentUtil.showHomePageActivity(activity);
                // The no-argument Handler binds to the looper of the calling thread, here the
                // thread running onReceive or the dismiss callback.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 500);

            }
        }

    }

    /**
     * The stored time defaults to now, so on the very first run the gap is 0 and nothing is
     * reported. onPause also writes this key, so the gap is usually the time spent away since the
     * last pause. For example, total 120000, stored 1000000, now 1040000: the gap is 40000, more
     * than 30000, so the event is sent with start 880000 and end 1000000, and the total is reset.
     */
    public void onResume() {
        long currentTime = System.currentTimeMillis();
        long lastEnterTime = SharedPreferencesUtil.getLongValue("SP_KEY_LAST_ENTER_APP_TIME", currentTime);
        MLog.logi(TAG, "onResume currentTime:" + currentTime + "  lastEnterAppTime:" + lastEnterTime);
        if (currentTime - lastEnterTime > 30 * 1000) {
            long durationTime = SharedPreferencesUtil.getLongValue("SP_KEY_TOTAL_APP_DURATION", 0);
            long beginTime = lastEnterTime - durationTime;
            long endTime = lastEnterTime;
            MLog.logi(TAG, "onResume totalAppDuration:" + durationTime + "  startTime:" + beginTime + "  endTime:" + endTime);

            Map<String, String> map = new HashMap<>();
            map.put("start", beginTime + "");
            map.put("end", endTime + "");
            EventAgent.onEvent("3", map);
            SharedPreferencesUtil.setLongValue("SP_KEY_TOTAL_APP_DURATION", 0);
        }
        // Always written, whether or not a session was reported, so the next onPause measures from
        // this resume.
        SharedPreferencesUtil.setLongValue("SP_KEY_LAST_ENTER_APP_TIME", currentTime);
    }

    /**
     * Adds the time since the stored timestamp to the running total; a missing key gives 0. For
     * example, resume at 1000000 and pause at 1045000 add 45000. Writing the pause time back lets
     * the next onResume measure the time away.
     */
    public void onPause() {
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - SharedPreferencesUtil.getLongValue("SP_KEY_LAST_ENTER_APP_TIME", currentTime);
        long lastTotalAppDuration = SharedPreferencesUtil.getLongValue("SP_KEY_TOTAL_APP_DURATION", 0);
        long totalAppDuration = lastTotalAppDuration + duration;
        SharedPreferencesUtil.setLongValue("SP_KEY_TOTAL_APP_DURATION", totalAppDuration);
        MLog.logi(TAG, "onPause duration:" + duration + "  lastTotalAppDuration:" + lastTotalAppDuration + " totalAppDuration:" + totalAppDuration);
        SharedPreferencesUtil.setLongValue("SP_KEY_LAST_ENTER_APP_TIME", currentTime);
    }
}
