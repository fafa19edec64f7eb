/*
 * About screen that shows the installed version and lets the user check for an update by tapping
 * the version row. A tap re-applies a cached successful result if there is one; otherwise it asks
 * UpdateModel to check, and updateListener receives the answer. applyUpdateInfo then sets the row
 * to "latest" or "new version". After a user-started check, a found update also opens a dialog
 * whose confirm button starts UpdateDownloadService with the download URL and MD5. isInitialCheck
 * and the single updateDialog field are the state shared by these steps.
 */
package com.minonix.pudding.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.home.model.OnUpdateSimpleLister;
import com.minonix.pudding.home.model.UpdateModel;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.service.UpdateDownloadService;
import com.minonix.pudding.silding.IntentUtils;
import com.minonix.pudding.update.entity.CheckUpdateRsp;
import com.minonix.pudding.update.entity.CheckUpdateRspData;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;

import java.util.List;

/**
 * 关于
 */

public class AboutMeActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "AboutMeActivity";

    private TextView versionText;
    private ImageView newVersionIcon;
    private TextView newVersionText;

    private UpdateModel updateModel;
    /**
     * Last successful check result. Once it is set, taps on the version row re-apply it instead of
     * checking again for as long as this activity lives; failed checks leave it unset, so a later
     * tap retries.
     */
    private CheckUpdateRsp cachedUpdateRsp;
    /**
     * Stays true until the user asks for a check or the first check result is handled. While true,
     * a found update updates the row but opens no dialog.
     */
    private boolean isInitialCheck;
    /**
     * At most one dialog exists at a time; both buttons dismiss it and clear this field so that a
     * later result can build a new one.
     */
    private CustomDialog updateDialog;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AboutMeActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.butn_left).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(getString(R.string.about));
        findViewById(R.id.rl_version).setOnClickListener(this);
        updateModel = new UpdateModel(updateListener);
        isInitialCheck = true;
        newVersionIcon = (ImageView) findViewById(R.id.im_version_new);
        newVersionText = (TextView) findViewById(R.id.tv_version_new);
        versionText = (TextView) findViewById(R.id.tv_version);
        // Shows the version name that the application's onCreate stored in AppConfig, prefixed
        // with "v"; for example, "2.3.1" becomes "v2.3.1".
        versionText.setText("v" + AppConfig.CLIENT_VERSION_NAME);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.butn_left:
                this.finish();
                break;
            case R.id.rl_version:
                onVersionRowClicked();
                break;
            default:
                break;
        }
    }

    private void checkAppUpdate() {
        // The user asked for this check, so a found update opens the dialog.
        isInitialCheck = false;
        Toaster.show(getString(R.string.version_update));
        // The result comes back through updateListener, passed to UpdateModel in initViews, not as
        // a return value.
        updateModel.checkAppVersion();
    }

    /**
     * showLatestVersion and showNewVersion write the same icon and label, so whichever runs last
     * decides what the row shows; each also shows a toast.
     */
    private void showLatestVersion() {
        Toaster.show(getString(R.string.version_is_last_new));
        newVersionIcon.setVisibility(View.GONE);
        newVersionText.setText(getString(R.string.version_is_last_new));
    }

    private void showNewVersion() {
        Toaster.show(getString(R.string.version_new_can_use));
        newVersionIcon.setVisibility(View.VISIBLE);
        newVersionText.setText(getString(R.string.version_new_can_use));
    }

    private void onVersionRowClicked() {
        // A cached success is re-applied with isInitialCheck already false, so a found update
        // reopens the dialog on each tap while no dialog is showing.
        if (cachedUpdateRsp != null) {
            applyUpdateInfo(cachedUpdateRsp);
        } else {
            checkAppUpdate();
        }
    }

    /**
     * Only the first data entry is read, and only the first of its URLs is used; a null result, a
     * null or empty data list, or a first entry without URLs all count as up to date. For example,
     * data [{url: [a, b], force: false}] with isInitialCheck false opens a non-forced dialog for
     * a, then marks the row as new.
     */
    private void applyUpdateInfo(CheckUpdateRsp result) {
        if (null != result) {
            List<CheckUpdateRspData> data = result.getData();
            if (null != data && !data.isEmpty()) {
                CheckUpdateRspData updateData = data.get(0);
                if (updateData.getUrl() == null || updateData.getUrl().isEmpty()) {
                    showLatestVersion();
                } else {
                    String downloadUrl = updateData.getUrl().get(0);
                    String md5 = updateData.getMd5();
                    boolean isForce = updateData.isForce();
                    String targetVersion = updateData.getVersion();
                    String updateDesc = updateData.getFeature();
                    // During the initial check the row is updated, but no dialog opens.
                    if (!isInitialCheck) {
                        showUpdateDialog2(downloadUrl, md5, isForce, targetVersion, updateDesc);
                    }
                    showNewVersion();
                }
            } else {
                showLatestVersion();
            }
        } else {
            showLatestVersion();
        }
    }

    private OnUpdateSimpleLister updateListener = new OnUpdateSimpleLister() {
        @Override
        public void onCheckAppSuccess(CheckUpdateRsp result) {
            super.onCheckAppSuccess(result);
            // The result is cached, so later taps are served from it.
            cachedUpdateRsp = result;
            applyUpdateInfo(result);
            // Cleared only after applyUpdateInfo, so the first result is applied with the flag as
            // it was when the check started.
            isInitialCheck = false;
        }

        @Override
        public void onCheckAppFailed(VolleyError ex) {
            super.onCheckAppFailed(ex);
            String errorDesc = getString(R.string.version_checked_failed);
            ApiException apiEx = Util.getApiException(ex);
            if (apiEx != null) {
                int errorCode = apiEx.getErrorCode();
                // -502 shows the network-disabled toast and returns early, leaving isInitialCheck
                // unchanged.
                if (-502 == errorCode) {
                    Toaster.show(R.string.network_disable);
                    return;
                }
            }
            // Any other failure, including one without an ApiException, ends the initial phase and
            // shows the generic failure text.
            isInitialCheck = false;
            Toaster.show(errorDesc);
        }
    };

    /**
     * Builds and shows the update dialog unless one is already open, in which case the call does
     * nothing. The message is the server's feature text when it is not empty; otherwise it is the
     * forced-update text, or the normal text formatted with targetVersion.
     */
    private void showUpdateDialog2(final String downloadUrl, final String md5, boolean isForce, final String targetVersion, final String updateDesc) {
        if (updateDialog == null) {
            final String title = getString(R.string.update_app_title);
            StringBuilder content = new StringBuilder();
            String cancelText = getString(R.string.update_later);
            String confirmText = getString(R.string.update_now);
            if (isForce) {
                // 强制升级
                MLog.logd(TAG, "showUpdateDialog()-->app force update");
                cancelText = null;// 不需要稍后升级选项
                if (TextUtils.isEmpty(updateDesc)) {
                    content.append(getString(R.string.update_app_force));
                } else {
                    content.append(updateDesc);
                }
            } else {
                // 不强制升级
                MLog.logd(TAG, "showUpdateDialog()-->app unForce update");
                if (TextUtils.isEmpty(updateDesc)) {
                    content.append(getString(R.string.update_app, targetVersion));
                } else {
                    content.append(updateDesc);
                }
            }
            if (TextUtils.isEmpty(cancelText)) {
                // When the cancel text is empty, as in the forced case, the long value stored
                // under "key_last_check_update" is reset to 0.
                SharedPreferencesUtil.setLongValue("key_last_check_update", 0);
            }
            updateDialog = new CustomDialog(this);
            updateDialog.setMessageGravity(Gravity.LEFT);
            updateDialog.setCannotClose(true);
            updateDialog.setMessage(content);
            updateDialog.setTitle(title);
            updateDialog.setCancel(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MLog.logd(TAG, "click update dialog cancel button");
                    updateDialog.dismiss();
                    updateDialog = null;
                }
            });
            updateDialog.setConfirm(confirmText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MLog.logd(TAG, "click update dialog confirm button");
                    // Starts the download service with the URL and MD5 captured when this dialog
                    // was built.
                    startUpdateDownload(downloadUrl, md5);
                    updateDialog.dismiss();
                    updateDialog = null;
                }
            });
            updateDialog.show();
        }


    }

    private void startUpdateDownload(String downloadUrl, String md5) {
        startDownloadService(downloadUrl, md5);
    }

    private void startDownloadService(final String downloadUrl, final String md5) {
        Intent intent = new Intent(this, UpdateDownloadService.class);
        // The service receives the URL under "EXTRA_APP_DOWNLOAD_URL" and the MD5 under
        // "extra_md5"; these keys must match what UpdateDownloadService reads.
        intent.putExtra("EXTRA_APP_DOWNLOAD_URL", downloadUrl);
        intent.putExtra("extra_md5", md5);
        startService(intent);
    }


}
