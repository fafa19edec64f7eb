/*
 * Runs the account settings screen: it shows the stored name, phone, avatar and cache size, and
 * handles editing the name, replacing the avatar, opening the phone and password screens, clearing
 * the cache and logging out. A new avatar goes through onActivityResult in stages: a picked or
 * captured image is decoded, rotated and re-saved to a new file; that file goes to the crop
 * screen; the cropped path is uploaded; the returned image reference is sent to updateAvatar; then
 * the local account data is updated. A name change goes through the same progress-dialog and
 * network pattern, then saveUserName. Local broadcasts tie the stages back to the screen:
 * saveLoginAvatar sends the avatar-updated action, which this activity's own PhoneAvatarReceiver
 * picks up to redraw the avatar. Receivers are registered in onCreate and removed in onDestroy,
 * and the camera target file survives recreation through the saved instance state.
 */
package com.minonix.pudding.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.dialog.InputDialog;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.dialog.UploadAvatarDialog;
import com.minonix.pudding.model.UpdateAvatar;
import com.minonix.pudding.model.UpdateUserName;
import com.minonix.pudding.model.UploadRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.User;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.BitmapUtil;
import com.minonix.pudding.util.DataCleanManager;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.ImageLoaderUtils;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SerialUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class SettingUserActivity extends BaseActivity {
    /**
     * Row views act as click targets, and the text views show the current values; all are bound in
     * initView.
     */
    View avatarLayout;
    View userNameLayout;
    View updatePhoneLayout;
    View updatePwdLayout;
    View clearCacheLayout;
    View logoutLayout;
    ImageView avatarImage;
    TextView userNameText;
    TextView phoneText;
    TextView cacheSizeText;

    /**
     * Value from DataCleanManager.getAppCacheSize, stored by refreshCacheSize;
     * showClearCacheDialog reads it to decide between a toast and the confirm dialog.
     */
    private long cacheSize;

    /**
     * Kept so unregisterReceivers can remove it; null whenever no instance is registered.
     */
    private PhoneAvatarReceiver phoneAvatarReceiver;
    /**
     * File handed to the camera intent, read back when request code 200 returns; saved under
     * "camera_photo_file" so a recreated activity still knows which file to read.
     */
    private File cameraPhotoFile;
    private ApiHelper apiHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is printed and reported through MobclickAgent instead of
        // crashing the activity.
        try {
            // The key must match the one written in onSaveInstanceState.
            if (savedInstanceState != null
                    && savedInstanceState.getString("camera_photo_file") != null) {
                cameraPhotoFile = new File(savedInstanceState.getString("camera_photo_file"));
            }
            setContentView(R.layout.act_setting_user);
            initTitleBar();
            initView();
            apiHelper = ApiHelper.getInstance();
            registerReceivers();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only written once a camera capture has been started; onCreate restores it from the same
        // key.
        if (cameraPhotoFile != null) {
            outState.putString("camera_photo_file", cameraPhotoFile.getAbsolutePath());
        }
    }

    public void initView() {
        avatarLayout = findViewById(R.id.layout_avatar);
        userNameLayout = findViewById(R.id.layout_user_name);
        updatePhoneLayout = findViewById(R.id.layout_update_phone);
        updatePwdLayout = findViewById(R.id.layout_update_pwd);
        clearCacheLayout = findViewById(R.id.layout_clear_cache);
        logoutLayout = findViewById(R.id.layout_logout);

        avatarImage = (ImageView) findViewById(R.id.avatar);
        userNameText = (TextView) findViewById(R.id.user_name);
        phoneText = (TextView) findViewById(R.id.phone);
        cacheSizeText = (TextView) findViewById(R.id.cache_size);

        avatarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });

        userNameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUserNameDialog();
            }
        });
        updatePhoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtil.showUpdatePhoneActivity(SettingUserActivity.this);
            }
        });
        updatePwdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtil.showUpdatePwdActivity(SettingUserActivity.this);
            }
        });
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCacheDialog();
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        // 初始化数据
        LoginData loginData = SerialUtil.readLoginData();
        // Without stored login data, the name, phone and avatar views keep their layout defaults.
        if (loginData != null) {
            userNameText.setText(loginData.getName());
            phoneText.setText(loginData.getPhone());
            ImageLoaderUtils.displayAvatar(loginData.getAvatar(), avatarImage);
        }

        // Also sets the cacheSize field that the clear-cache dialog depends on.
        refreshCacheSize();
    }

    /** 显示头像设置 对话框 **/
    private void showAvatarDialog() {
        EventAgent.onEvent("66");
        UploadAvatarDialog dlg = new UploadAvatarDialog(this);
        dlg.setFromGalleryListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntentUtil.startToMediaActivity(SettingUserActivity.this);
            }
        });

        dlg.setFromCameraListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fresh file is stored in the field before the camera starts, so the
                // request-code-200 branch reads exactly the file the camera was told to write.
                cameraPhotoFile = FileUtil.getNewPhotoFile();
                IntentUtil.startToCameraActivity(SettingUserActivity.this, cameraPhotoFile);
            }
        });
        dlg.show();
    }

    /** 显示修改用户名字 对话框 **/
    private void showUserNameDialog() {
        // Captured when the dialog opens, so the unchanged-name check compares against the name
        // shown at that moment.
        final String currentName = userNameText.getText().toString();
        final InputDialog inputDialog = new InputDialog(this);
        inputDialog.setTitle(R.string.title_update_name);
        inputDialog.setHint(R.string.user_name_dialog_hint);
        inputDialog.setInput(currentName);
        inputDialog.setConfirm(R.string.butn_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventAgent.onEvent("67");
                String inputName = inputDialog.getInputText();
                // Whitespace-only input counts as empty: "   " trims to "" and only the toast is
                // shown, with no request.
                if (TextUtils.isEmpty(inputName) || TextUtils.isEmpty(inputName.trim())) {
                    Toaster.show(R.string.name_can_not_null);
                    return;
                }
                inputName = inputName.trim();
                // For example, current name "Tom" and input " Tom " trim to equal strings, so no
                // network call is made.
                if (TextUtils.equals(currentName, inputName)) {
                    return;
                }
                SettingUserActivity.this.updateUserName(inputName);
            }
        });
        inputDialog.setCancel(R.string.butn_cancel, null);
        inputDialog.show();
    }

    /**
     * 修改用户名字
     *
     * @param userName
     */
    protected void updateUserName(final String userName) {
        try {
            if (TextUtils.isEmpty(userName)) {
                return;
            }

            UpdateUserName req = new UpdateUserName();
            req.setName(userName);

            // Shown before the request and hidden in both the success and the error listener.
            final ProgressView progressView = new ProgressView(SettingUserActivity.this,
                    R.string.updating_name);
            progressView.show();
            apiHelper.updateUserName(req, "SettingUserActivity", new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JuanRspData) response);
                }

                // The response body is not inspected; any success hides the progress view and
                // hands the name to saveUserName, which updates the view and the stored data.
                public void handleResponse(JuanRspData jrd) {
                    EventAgent.onEvent("68");
                    progressView.hide();
                    saveUserName(userName);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressView.hide();
                    // Shows the message ErrorCodeData maps from the API error code when one
                    // exists, otherwise the generic update-failed text; a non-API error also gets
                    // the generic text.
                    ApiException e = Util.getApiException(error);
                    String errorMsg = null;
                    if (e != null) {
                        errorMsg = ErrorCodeData.getErrorMsg(e.getErrorCode());
                        if (TextUtils.isEmpty(errorMsg)) {
                            Toaster.show(R.string.update_failed);
                        } else {
                            Toaster.show(errorMsg);
                        }
                    } else {
                        Toaster.show(R.string.update_failed);
                    }
                    return;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Code 201 carries a content Uri in the result intent and is logged as a gallery
            // photo.
            if (requestCode == 201 && data != null) {
                Uri originalUri = data.getData();
                if (originalUri != null) {
                    // prepare to crop
                    String photopath = null;
                    try {
                        // A Uri with an authority is resolved to a file path through the
                        // MediaStore DATA column; one without an authority has its path used
                        // directly as a file path.
                        if (!TextUtils.isEmpty(originalUri.getAuthority())) {
                            Cursor cursor = this.getContentResolver().query(originalUri,
                                    new String[] {
                                        MediaStore.Images.Media.DATA
                                    }, null, null, null);
                            // A null cursor ends the handling silently, with no toast.
                            if (cursor == null) {
                                return;
                            } else {
                                try {
                                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                    // If moveToFirst fails or the column is missing, photopath
                                    // stays null and the empty check below shows the failure
                                    // toast.
                                    if (cursor.moveToFirst() && index >= 0) {
                                        photopath = cursor.getString(index);
                                    }
                                } finally {
                                    // The finally block closes the cursor even if reading the
                                    // column throws.
                                    cursor.close();
                                }
                                if (TextUtils.isEmpty(photopath)) {
                                    Toaster.show(R.string.upload_avatar_failed);
                                    return;
                                }
                            }

                        } else {
                            photopath = originalUri.getPath();
                        }

                        // The type check runs only for a non-empty path; a disallowed type returns
                        // silently.
                        if (!TextUtils.isEmpty(photopath)) {
                            String typeSuffix = FileUtil.getFileType(photopath);
                            if (!FileUtil.allowablePhoto(typeSuffix)) {
                                return;
                            }
                        }

                        // The original is left untouched: it is decoded with 480 passed to
                        // decodeFile, rotated by its stored rotation, and compressed into a new
                        // file, and the crop screen gets that copy.
                        File originalFile = new File(photopath);
                        File newPhotoFile = FileUtil.getPhotoFilename();
                        int degree = BitmapUtil.getBitmapRotation(originalFile);
                        Bitmap src = BitmapUtil.decodeFile(originalFile, 480);
                        Bitmap bitmap = BitmapUtil.rotate(src, degree);
                        BitmapUtil.compressQuanlity(bitmap, newPhotoFile);
                        // The rotated bitmap is recycled once it has been written to the file.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                        MLog.logd("gallery photo is " + photopath);
                        IntentUtil.showCropImageActivity(this, newPhotoFile.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 200) {
                // 相机回传的文件对象
                MLog.logd("camera photo is " + cameraPhotoFile.getAbsolutePath());
                // This branch decides on the file's length rather than on resultCode or data; a
                // zero-length file is deleted instead of being sent to crop.
                File originalFile = new File(cameraPhotoFile.getAbsolutePath());
                if (originalFile.length() > 0) {
                    File newPhotoFile = FileUtil.getPhotoFilename();
                    int degree = BitmapUtil.getBitmapRotation(originalFile);
                    Bitmap src = BitmapUtil.decodeFile(originalFile, 480);
                    // 对照片进行旋转角度
                    Bitmap bitmap = BitmapUtil.rotate(src, degree);
                    // 照片存储至指定文件中
                    BitmapUtil.compressQuanlity(bitmap, newPhotoFile);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    IntentUtil.showCropImageActivity(this, newPhotoFile.toString());
                } else {
                    originalFile.delete();
                }
            } else if (requestCode == 202) {
                // Code 202 returns the cropped image path in EXTRA_IMAGE; uploadAvatar ignores an
                // empty path.
                if (data == null) {
                    return;
                }
                String path = data.getStringExtra("EXTRA_IMAGE");
                uploadAvatar(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /** 上传用户头像 */
    private void uploadAvatar(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final ProgressView progressView = new ProgressView(SettingUserActivity.this,
                R.string.uploading_avatar);
        progressView.show();
        // This is the first of two requests. The same progress view stays up into updateAvatar and
        // is hidden by whichever later listener ends the flow.
        apiHelper.uploadImage(path, "SettingUserActivity", new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                handleResponse((UploadRsp) response);
            }

            public void handleResponse(UploadRsp rsp) {
                try {
                    // A null response, null data or empty image reference counts as failure: the
                    // progress view is hidden and a toast is shown.
                    if (rsp == null || rsp.getData() == null
                            || TextUtils.isEmpty(rsp.getData().getImg())) {
                        progressView.hide();
                        Toaster.show(R.string.upload_avatar_failed);
                        return;
                    }

                    // The server image reference goes to the request, while the local cropped path
                    // is kept for the stored avatar.
                    updateAvatar(progressView, rsp.getData().getImg(), path);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressView.hide();
                    Toaster.show(R.string.upload_avatar_failed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.hide();
                Toaster.show(R.string.upload_avatar_failed);
            }
        });
    }

    /** 更新至登录信息 */
    private void saveLoginAvatar(final String avatarUrl) {
        // Updates the stored login data, then broadcasts locally; this activity's
        // PhoneAvatarReceiver catches the broadcast and redraws avatarImage from that stored data.
        try {
            LoginData loginData = AccountUtil.getLoginData();
            // Without login data, nothing is saved and no broadcast is sent, so the displayed
            // avatar is not refreshed.
            if (loginData == null) {
                return;
            }
            loginData.setAvatar(avatarUrl);
            AccountUtil.setLoginData(loginData);
            // Notify to refresh head avatar
            Intent intent = new Intent("com.minonix.pudding.action.UserAvatarUpdated");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改头像
     *
     * @param progressView
     * @param path
     * @param updateAvatarPath
     */
    private void updateAvatar(final ProgressView progressView, final String path,
            final String updateAvatarPath) {
        // path is the server image reference sent in the request, while updateAvatarPath is the
        // local file stored as the avatar.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        UpdateAvatar req = new UpdateAvatar();
        req.setImgPath(path);

        // The progress view may be null, so every use of it is guarded.
        if (progressView != null) {
            progressView.show();
        }
        apiHelper.updateAvatar(req, "SettingUserActivity", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JuanRspData) response);
            }

            public void handleResponse(JuanRspData rsp) {
                if (progressView != null) {
                    progressView.hide();
                }

                // Without a current master, the method returns before the success toast and before
                // the login data is updated.
                MasterDetail currentMaster = AccountUtil.getCurrentMaster();
                if (currentMaster == null) {
                    MLog.loge("SettingUserActivity", "update avatar fail,current master is null");
                    return;
                }
                User user = AccountUtil.getCurrentUser();
                ArrayList<User> userList = currentMaster.getUsers();

                // Each list entry whose id matches the current user gets the local avatar path,
                // and the master detail is saved after each match.
                if (userList != null && !userList.isEmpty() && user != null) {
                    MLog.logd("SettingUserActivity",
                            "user list not null and current user not null,update current master of my avatar");
                    for (User userTemp : userList) {
                        if (TextUtils.equals(userTemp.getUserId(), user.getUserId())) {
                            userTemp.setAvatar(updateAvatarPath);
                            currentMaster.setUsers(userList);
                            AccountUtil.setMasterDetail(currentMaster);
                        }
                    }
                }

                // Runs whenever a master exists, even if the user list is empty or the current
                // user is null.
                Toaster.show(R.string.update_avatar_succeed);
                saveLoginAvatar(updateAvatarPath);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressView != null) {
                    progressView.hide();
                }
                Toaster.show(R.string.update_avatar_failed);
            }
        });
    }

    /** 退出登录对话框 */
    private void showLogoutDialog() {
        EventAgent.onEvent("73");
        CustomDialog dlg = new CustomDialog(this);
        dlg.setTitle(R.string.logout_title);
        dlg.setMessage(R.string.logout_content);
        dlg.setConfirm(R.string.butn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntentUtil.logout(SettingUserActivity.this, false);
            }
        });
        dlg.setCancel(R.string.butn_cancel, null);
        dlg.show();
    }

    /** 初始化 标题栏 */
    private void initTitleBar() {
        // The left title-bar button becomes a visible back button that finishes the activity.
        ImageView back = (ImageView) findViewById(R.id.butn_left);
        back.setImageResource(R.drawable.sel_butn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_user_setting);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceivers in onCreate.
        unregisterReceivers();
    }

    private void registerReceivers() {
        // Removing any existing registration first means repeated calls never leave two receivers
        // active.
        unregisterReceivers();

        phoneAvatarReceiver = new PhoneAvatarReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minonix.pudding.action.UserPhoneUpdated");
        filter.addAction("com.minonix.pudding.action.UserAvatarUpdated");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(phoneAvatarReceiver, filter);

        // checkUpdateReceiver is set by its field initializer, so it is non-null by the time
        // onCreate calls this.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                checkUpdateReceiver,
                (new IntentFilter("com.minonix.pudding.action.receiver.manu_checkupdate_done")));
    }

    private void unregisterReceivers() {
        if (phoneAvatarReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(phoneAvatarReceiver);
            phoneAvatarReceiver = null;
        }
        // LocalBroadcastManager ignores a receiver that is not registered, so this works whether
        // or not registerReceivers ran.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(
                checkUpdateReceiver);
    }

    class PhoneAvatarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A phone update shows and saves the EXTRA_PHONE value; an avatar update reloads
                // the avatar from stored login data. Any exception, such as missing login data, is
                // caught and reported.
                if (intent.getAction().equals("com.minonix.pudding.action.UserPhoneUpdated")) {
                    String phone = intent.getStringExtra("EXTRA_PHONE");
                    updatePhoneText(phone);
                } else if (intent.getAction().equals("com.minonix.pudding.action.UserAvatarUpdated")) {
                    ImageLoaderUtils.displayAvatar(AccountUtil.getLoginData().getAvatar(),
                            avatarImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }

        }
    }

    /** 更新手机号 */
    private void updatePhoneText(String phone) {
        // The view is updated even when no login data exists; the data is read through SerialUtil
        // and written through AccountUtil.
        phoneText.setText(phone);
        LoginData loginData = SerialUtil.readLoginData();
        if (loginData != null) {
            loginData.setPhone(phone);
            AccountUtil.setLoginData(loginData);
        }
    }

    /** save to master friend user list */
    private void saveUserName(final String userName) {
        // Login data is read first but saved last. If the master, the user list or the current
        // user is missing, the method returns early and the stored login name keeps its old value,
        // although the view already shows the new one.
        userNameText.setText(userName);
        LoginData loginData = SerialUtil.readLoginData();
        MasterDetail master = AccountUtil.getCurrentMaster();
        if (master == null) {
            return;
        }
        ArrayList<User> userList = master.getUsers();
        if (userList == null || userList.isEmpty()) {
            return;
        }
        User currentUser = AccountUtil.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        // Each entry matching the current user id is renamed, and the master detail is saved once
        // per match.
        for (User user : userList) {
            if (TextUtils.equals(user.getUserId(), currentUser.getUserId())) {
                user.setName(userName);
                master.setUsers(userList);
                AccountUtil.setMasterDetail(master);
            }
        }

        // Login Data
        if (loginData != null) {
            loginData.setName(userName);
            AccountUtil.setLoginData(loginData);
        }
    }

    private BroadcastReceiver checkUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A network error shows the error toast, and a finished check with no update
                // needed shows the no-update toast; when an update is needed, this receiver shows
                // nothing.
                boolean isNetworkError = intent.getBooleanExtra(
                        "extra_manue_checkupdate_error", false);
                boolean needUpdate = SharedPreferencesUtil.getNeedUpdate();

                if (isNetworkError) {
                    Toaster.show(R.string.check_update_error);

                } else if (!needUpdate && !isNetworkError) {
                    Toaster.show(R.string.check_no_need_update);

                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    };

    private void refreshCacheSize() {
        // The text view is made visible and filled from the same size the clear-cache dialog
        // checks.
        cacheSize = DataCleanManager.getAppCacheSize();
        String cacheSizeStr = DataCleanManager.getAppCacheSizeStr(cacheSize);
        cacheSizeText.setVisibility(View.VISIBLE);
        cacheSizeText.setText(cacheSizeStr);
    }

    private void showClearCacheDialog() {
        // Uses the size from the last refresh, not a new measurement; zero or less shows a toast
        // instead of a dialog.
        if (cacheSize <= 0) {
            Toaster.show(R.string.clear_app_cache_not_need);
        } else {
            CustomDialog dlg = new CustomDialog(this);
            dlg.setMessageLeftGravity();
            dlg.setTitle(R.string.clear_app_cache_title);
            dlg.setMessage(R.string.clear_app_cache_content);
            dlg.setConfirm(R.string.clear_app_cache, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DataCleanManager.clearAppCache();
                    // Re-measuring after clearing updates both the text and cacheSize, so a later
                    // tap sees the new size.
                    refreshCacheSize();
                }
            });
            dlg.setCancel(R.string.butn_cancel, null);
            dlg.show();
        }
    }
}
