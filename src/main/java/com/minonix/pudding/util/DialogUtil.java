package com.minonix.pudding.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ChoiceWifiDialog;
import com.minonix.pudding.dialog.ConfigWifiFailedDialog;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.dialog.IKnowDialog;

import java.util.List;

/**
 * Builds and shows the app's recurring dialogs. Every listener runs after its dialog closed.
 */
public class DialogUtil {

    /**
     * Lists the scanned networks, currentSsid checked. Confirm passes the ChoiceWifiDialog itself
     * as the listener's dialog, so the listener reads getCheckedWifiScanResult() from it.
     */
    public static void showConfigWifiDialog(Activity activity, DialogInterface.OnClickListener confirmListener,
                                            List<ScanResult> scanResults, String currentSsid) {
        ChoiceWifiDialog dialog = new ChoiceWifiDialog(activity, scanResults, currentSsid);
        dialog.setConfirm(confirmListener);
        dialog.show();
    }

    /**
     * Warns that the Wi-Fi password is empty; confirm goes on with the empty password.
     */
    public static void showWifiPwdIsNullDialog(Activity activity, DialogInterface.OnClickListener confirmListener) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.title_notify);
        dialog.setMessage(R.string.config_net_wifi_pwd_empty_msg);
        dialog.setCancel(R.string.butn_cancel, null);
        dialog.setConfirm(R.string.butn_continue, confirmListener);
        dialog.show();
    }

    /**
     * A notice with one button. onClose runs however the notice is closed.
     */
    public static void showIKnowDialog(Activity activity, String title, String message, String buttonText,
                                       final Runnable onClose) {
        IKnowDialog dialog = new IKnowDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancel(buttonText, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onClose != null) {
                    onClose.run();
                }
            }
        });
        dialog.show();
    }

    /**
     * After the robot was told twice without its light coming on: confirm opens the help,
     * cancel tries again.
     */
    public static void showResendFailDialog(Activity activity, DialogInterface.OnClickListener helpListener,
                                            DialogInterface.OnClickListener cancelListener) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.title_notify);
        dialog.setMessage(R.string.config_net_resend_fail_msg);
        dialog.setCancel(R.string.butn_retry, cancelListener);
        dialog.setConfirm(R.string.butn_help, helpListener);
        dialog.show();
    }

    /**
     * Pairing failed: cancel leaves the pairing, confirm starts it again, the tip link opens the
     * help.
     */
    public static void showConfigWifiFailedDialog(Activity activity, DialogInterface.OnClickListener exitListener,
                                                  DialogInterface.OnClickListener retryListener,
                                                  DialogInterface.OnClickListener helpListener) {
        ConfigWifiFailedDialog dialog = new ConfigWifiFailedDialog(activity);
        dialog.setCancel(exitListener);
        dialog.setConfirm(retryListener);
        dialog.setSkip(helpListener);
        dialog.show();
    }

    /**
     * Asks to restart the robot named name (the default name when empty).
     */
    public static void showRestartMasterDialog(Activity activity, DialogInterface.OnClickListener confirmListener,
                                               String name) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.title_notify);
        dialog.setMessage(activity.getString(R.string.restart_master_msg, masterName(activity, name)));
        dialog.setCancel(R.string.butn_cancel, null);
        dialog.setConfirm(R.string.butn_restart, confirmListener);
        dialog.show();
    }

    /**
     * Asks to unbind the robot named name (the default name when empty) from the account.
     */
    public static void showDeleteMasterDialog(Activity activity, DialogInterface.OnClickListener confirmListener,
                                              String name) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.title_notify);
        dialog.setMessage(activity.getString(R.string.delete_master_msg, masterName(activity, name)));
        dialog.setCancel(R.string.butn_cancel, null);
        dialog.setConfirm(R.string.butn_confirm, confirmListener);
        dialog.show();
    }

    /**
     * Tells the user that they were removed from a robot; dismissListener runs however the
     * notice is closed.
     */
    public static void showRemoveMemberDialog(Activity activity, String message,
                                              DialogInterface.OnDismissListener dismissListener) {
        IKnowDialog dialog = new IKnowDialog(activity);
        dialog.setTitle(R.string.title_notify);
        dialog.setMessage(message);
        dialog.setCancel(R.string.butn_iknow, null);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * Suggests updating the app for a feature this version lacks: confirm for update, cancel for
     * later.
     */
    public static void showGuideUpdateAppDialog(Context context, DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.update_app_title);
        dialog.setMessage(R.string.guide_update_app_msg);
        dialog.setCancel(R.string.update_later, negativeListener);
        dialog.setConfirm(R.string.update_now, positiveListener);
        dialog.show();
    }

    private static String masterName(Context context, String name) {
        return TextUtils.isEmpty(name) ? context.getString(R.string.master_default_name) : name;
    }
}
