package com.minonix.pudding.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.activity.AddSuccessActivity;
import com.minonix.pudding.activity.ConfigAfterActivity;
import com.minonix.pudding.activity.CropImageActivity;
import com.minonix.pudding.activity.ForgetPwdCodeActivity;
import com.minonix.pudding.activity.ForgetPwdPhoneActivity;
import com.minonix.pudding.activity.GalleryActivity;
import com.minonix.pudding.activity.HabitEditActivity;
import com.minonix.pudding.activity.InfoActivity;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.MemberManagerActivity;
import com.minonix.pudding.activity.MinonixVideoActivity;
import com.minonix.pudding.activity.MsgCenterActivity;
import com.minonix.pudding.activity.NearTTSActivity;
import com.minonix.pudding.activity.OpinionActivity;
import com.minonix.pudding.activity.PicReviewActivity;
import com.minonix.pudding.activity.PreAddPuddingActivity;
import com.minonix.pudding.activity.PreLoginActivity;
import com.minonix.pudding.activity.QueAndAnsActivity;
import com.minonix.pudding.activity.QueAndAnswerListActivity;
import com.minonix.pudding.activity.RegisterInputActivity;
import com.minonix.pudding.activity.RequestVideoActivity;
import com.minonix.pudding.activity.SettingAboutActivity;
import com.minonix.pudding.activity.SettingNomalActivity;
import com.minonix.pudding.activity.SettingSoundActivity;
import com.minonix.pudding.activity.SettingUserActivity;
import com.minonix.pudding.activity.UpdatePhoneActivity;
import com.minonix.pudding.activity.UpdatePwdActivity;
import com.minonix.pudding.configwifi.ui.AddBabyInfoActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiFirstActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiSecondActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiFifthActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiFourthActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiThirdActivity;
import com.minonix.pudding.dynamics.ui.FamilyDynamicsActivity;
import com.minonix.pudding.dynamics.ui.FamilyDynamicsSettingActivity;
import com.minonix.pudding.gallery.ui.PuddingGalleryActivity;
import com.minonix.pudding.gallery.ui.PuddingGalleryDetailActivity;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.playlist.ui.PlayListActivity;
import com.minonix.pudding.playlist.ui.PlayPageActivity;
import com.minonix.pudding.share.ShareEntryActivity;
import com.minonix.pudding.videoplayer.ui.PuddingVideoPlayerActivity;
import com.minonix.pudding.web.ui.MinonixWebViewActivity;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.MainctrlListRsp;
import com.minonix.pudding.model.MasterDetailRsp;
import com.minonix.pudding.model.data.HabitData;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.ResponseListData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.share.ShareConstant;

import java.io.File;
import java.util.ArrayList;

/**
 * 页面跳转和广播
 */
public class IntentUtil {

    private static final String TAG = "IntentUtil";

    /** Request codes checked by the callers' onActivityResult. */
    private static final int REQUEST_CAMERA = 200;
    private static final int REQUEST_MEDIA = 201;
    private static final int REQUEST_CROP_IMAGE = 202;
    private static final int REQUEST_QUE_AND_ANS = 0;

    /** Act sent with a play from the player page: list, collection, children history, story. */
    private static final int PLAY_ACT_LIST = 0;
    private static final int PLAY_ACT_COLLECTION = 8;
    private static final int PLAY_ACT_CHILDREN_HISTORY = 11;
    private static final int PLAY_ACT_INTER_STORY = 12;

    private static Intent intent(Context context, Class<? extends Activity> screen) {
        Intent intent = new Intent(context, screen);
        // Callers holding the application context start outside any task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    // ---------------------------------------------------------------- 账号

    public static void showPreLoginActivity(Activity activity) {
        activity.startActivity(intent(activity, PreLoginActivity.class));
    }

    public static void showLoginActivity(Activity activity) {
        showLoginActivity(activity, false);
    }

    /**
     * @param forLogout the account was just logged out: leaving the login page opens the
     *                  pre-login page
     */
    public static void showLoginActivity(Activity activity, boolean forLogout) {
        Intent intent = intent(activity, LoginActivity.class);
        intent.putExtra("EXTRA_START_LOGIN_FOR_LOGOUT", forLogout);
        activity.startActivity(intent);
    }

    public static void showRegisterInputActivity(Activity activity) {
        showRegisterInputActivity(activity, null);
    }

    public static void showRegisterInputActivity(Activity activity, String phone) {
        Intent intent = intent(activity, RegisterInputActivity.class);
        intent.putExtra("EXTRA_PHONE", phone);
        activity.startActivity(intent);
    }

    public static void showForgetPwdPhoneActivity(Activity activity) {
        activity.startActivity(intent(activity, ForgetPwdPhoneActivity.class));
    }

    public static void showForgetPwdCodeActivity(Activity activity, String phone, String areaCode) {
        Intent intent = intent(activity, ForgetPwdCodeActivity.class);
        intent.putExtra("EXTRA_PHONE", phone);
        intent.putExtra("EXTRA_AREA", areaCode);
        activity.startActivity(intent);
    }

    /**
     * 退出登录: 清除账号缓存和设置, 回到登录页. The login page then closes every other page
     * (BaseHelper on "action.showLogin").
     *
     * @param tokenInvalid true when the server ended the session (token time-out), false when the
     *                     user logs out; both end the same way
     */
    public static void logout(Activity activity, boolean tokenInvalid) {
        MLog.logi(TAG, "logout tokenInvalid:" + tokenInvalid);
        AccountUtil.clearCache();
        FileUtil.cleanSharedPreference();
        showLoginActivity(activity, true);
    }

    public static void showUpdatePhoneActivity(Activity activity) {
        activity.startActivity(intent(activity, UpdatePhoneActivity.class));
    }

    public static void showUpdatePwdActivity(Activity activity) {
        activity.startActivity(intent(activity, UpdatePwdActivity.class));
    }

    public static void startSettingUserActivity(Activity activity) {
        activity.startActivity(intent(activity, SettingUserActivity.class));
    }

    /** 相册选图, 结果 REQUEST_MEDIA (data.getData() 为图片 Uri) */
    public static void startToMediaActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_MEDIA);
    }

    /** 拍照存入 file, 结果 REQUEST_CAMERA */
    public static void startToCameraActivity(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** 裁剪图片, 结果 REQUEST_CROP_IMAGE (EXTRA_IMAGE 为裁剪后的路径) */
    public static void showCropImageActivity(Activity activity, String imagePath) {
        Intent intent = intent(activity, CropImageActivity.class);
        intent.putExtra("EXTRA_IMAGE", imagePath);
        activity.startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    // ---------------------------------------------------------------- 首页

    public static void showHomePageActivity(Activity activity) {
        showHomePageActivity(activity, false);
    }

    /**
     * @param needRefresh a running home page reloads its data (onNewIntent)
     */
    public static void showHomePageActivity(Activity activity, boolean needRefresh) {
        Intent intent = intent(activity, HomePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_NEED_REFRESH", needRefresh);
        activity.startActivity(intent);
    }

    public static void showMsgCenterActivity(Activity activity) {
        activity.startActivity(intent(activity, MsgCenterActivity.class));
    }

    public static void startMemberManagerActivity(Activity activity) {
        activity.startActivity(intent(activity, MemberManagerActivity.class));
    }

    public static void startNearTTSActivity(Activity activity) {
        activity.startActivity(intent(activity, NearTTSActivity.class));
    }

    public static void showOpinionActivity(Activity activity) {
        activity.startActivity(intent(activity, OpinionActivity.class));
    }

    public static void showHabitEditActivity(Activity activity, HabitData habit) {
        Intent intent = intent(activity, HabitEditActivity.class);
        intent.putExtra("EXTRA_HABIT_EDIT_CONTENT", habit);
        activity.startActivity(intent);
    }

    /** 自定义问答列表 */
    public static void startQueAndAnswerListActivity(Activity activity) {
        activity.startActivity(intent(activity, QueAndAnswerListActivity.class));
    }

    /** 问答详情; 返回 200 (编辑) 或 201 (新建) */
    public static void startQueAndAnsActivity(Activity activity, ResponseListData data) {
        Intent intent = intent(activity, QueAndAnsActivity.class);
        intent.putExtra("EXTRA_RESPONSELIST_DATA", data);
        activity.startActivityForResult(intent, REQUEST_QUE_AND_ANS);
    }

    public static void showPicReviewActivity(Context context, ArrayList<String> imageUrls) {
        Intent intent = intent(context, PicReviewActivity.class);
        intent.putExtra("EXTRA_URLS", imageUrls);
        context.startActivity(intent);
    }

    public static void showGalleryActivity(Activity activity, ArrayList<String> imageUrls,
            int currentItem) {
        Intent intent = intent(activity, GalleryActivity.class);
        intent.putExtra("EXTRA_URLS", imageUrls);
        intent.putExtra("EXTRA_CURRENT_ITEM", currentItem);
        activity.startActivity(intent);
    }

    public static void showShareEntryActivity(Activity activity, String title, String desc,
            String content, String thumbPath, int contentType, int length) {
        Intent intent = intent(activity, ShareEntryActivity.class);
        intent.putExtra(ShareConstant.EXTRA_TITLE, title);
        intent.putExtra(ShareConstant.EXTRA_DESC, desc);
        intent.putExtra(ShareConstant.EXTRA_CONTENT, content);
        intent.putExtra(ShareConstant.EXTRA_THUMB_PATH, thumbPath);
        intent.putExtra(ShareConstant.EXTRA_CONTENTTYPE, contentType);
        intent.putExtra(ShareConstant.EXTRA_LENGTH, length);
        activity.startActivity(intent);
    }

    // ---------------------------------------------------------------- 播放

    public static void startPlayListActivity(Activity activity, HomePageCenterData data) {
        Intent intent = intent(activity, PlayListActivity.class);
        intent.putExtra("EXTRA_DATA", data);
        activity.startActivity(intent);
    }

    /**
     * @param fromCollection opened from the collected albums; the list screen shows it alike
     */
    public static void startPlayListActivity(Activity activity, HomePageCenterData data,
            boolean fromCollection) {
        startPlayListActivity(activity, data);
    }

    /**
     * @param fromCollection a collected single: played with the collection act
     */
    public static void startPlayPageActivity(Activity activity, HomePageCenterData data,
            String parentName, boolean fromCollection) {
        startPlayPageActivity(activity, data, parentName, fromCollection, true, false);
    }

    /**
     * @param fromCollection played with the collection act
     * @param autoPlay       the page starts the resource on the robot
     * @param isPlaying      opened from the home status line for what the robot plays now
     */
    public static void startPlayPageActivity(Activity activity, HomePageCenterData data,
            String parentName, boolean fromCollection, boolean autoPlay, boolean isPlaying) {
        startPlayPage(activity, data, parentName,
                fromCollection ? PLAY_ACT_COLLECTION : PLAY_ACT_LIST, autoPlay && !isPlaying);
    }

    /** 互动故事的播放页 */
    public static void startPlayPageActivityInterStoroy(Activity activity, HomePageCenterData data,
            String parentName, boolean fromCollection, boolean autoPlay, boolean isPlaying) {
        startPlayPage(activity, data, parentName,
                fromCollection ? PLAY_ACT_COLLECTION : PLAY_ACT_INTER_STORY, autoPlay && !isPlaying);
    }

    /**
     * 叫醒历史的播放页: from the history list the item plays, from the home status line
     * (isPlaying) the page only shows it.
     */
    public static void startAlarmPlayPageActivityChildrenHistory(Activity activity,
            HomePageCenterData data, String parentName, boolean isPlaying) {
        startPlayPage(activity, data, parentName, PLAY_ACT_CHILDREN_HISTORY, !isPlaying);
    }

    private static void startPlayPage(Activity activity, HomePageCenterData data,
            String parentName, int playAct, boolean autoPlay) {
        if (activity == null) {
            return;
        }
        Intent intent = intent(activity, PlayPageActivity.class);
        intent.putExtra("EXTRA_DATA", data);
        intent.putExtra("EXTRA_PARENT_NAME", parentName);
        intent.putExtra("EXTRA_PLAY_ACT", playAct);
        intent.putExtra("EXTRA_AUTO_PLAY", autoPlay);
        activity.startActivity(intent);
    }

    // ---------------------------------------------------------------- 视频, 相册, 动态

    public static void startMinonixVideoActivity(Activity activity) {
        startMinonixVideoActivity(activity, null);
    }

    /**
     * @param launcherFrom "LAUNCHER_FROM_FAMILY_DYNAMICS": back only closes the video page
     */
    public static void startMinonixVideoActivity(Activity activity, String launcherFrom) {
        Intent intent = intent(activity, MinonixVideoActivity.class);
        intent.putExtra("EXTRA_LAUNCHER_FROM", launcherFrom);
        activity.startActivity(intent);
    }

    /** 主控请求视频 (push 2003), from the application context */
    public static void startRequestVideoActivity(Context context, String title, String masterId) {
        Intent intent = intent(context, RequestVideoActivity.class);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_MASTER_ID", masterId);
        context.startActivity(intent);
    }

    public static void showPuddingGalleryActivity(Activity activity, String launcherFrom) {
        Intent intent = intent(activity, PuddingGalleryActivity.class);
        intent.putExtra("EXTRA_LAUNCHER_FROM", launcherFrom);
        activity.startActivity(intent);
    }

    public static void showPuddingGalleryDetailActivity(Activity activity, int position,
            ArrayList<MinonixImageEntity> list, String launcherFrom) {
        Intent intent = intent(activity, PuddingGalleryDetailActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_LIST", list);
        intent.putExtra("EXTRA_POSITION", position);
        intent.putExtra("EXTRA_LAUNCHER_FROM", launcherFrom);
        activity.startActivity(intent);
    }

    /**
     * @param path local file path or URL of the video
     */
    public static void showPuddingVideoPlayerActivity(Activity activity, String path) {
        Intent intent = intent(activity, PuddingVideoPlayerActivity.class);
        intent.putExtra("EXTRA_PATH", path);
        activity.startActivity(intent);
    }

    public static void showFamilyDynamicsActivity(Activity activity) {
        activity.startActivity(intent(activity, FamilyDynamicsActivity.class));
    }

    public static void showFamilyDynamicsSettingActivity(Activity activity) {
        activity.startActivity(intent(activity, FamilyDynamicsSettingActivity.class));
    }

    // ---------------------------------------------------------------- 设置

    public static void startSettingNomalActivity(Activity activity) {
        activity.startActivity(intent(activity, SettingNomalActivity.class));
    }

    public static void showInfoActivity(Activity activity) {
        activity.startActivity(intent(activity, InfoActivity.class));
    }

    public static void showSettingAboutActivity(Activity activity) {
        activity.startActivity(intent(activity, SettingAboutActivity.class));
    }

    public static void showSettingSoundActivity(Activity activity) {
        activity.startActivity(intent(activity, SettingSoundActivity.class));
    }

    /**
     * 帮助页 (304 如何邀请, 306 配网失败) in the in-app web view.
     *
     * @param fromSetting not told apart by the page
     */
    public static void showAgreementActivity(Activity activity, int helpId, boolean fromSetting) {
        Intent intent = intent(activity, MinonixWebViewActivity.class);
        intent.putExtra("EXTRA_URL", AppConfig.URL_HOST + "/help?id=" + helpId);
        activity.startActivity(intent);
    }

    // ---------------------------------------------------------------- 配网

    public static void showPreAddPuddingActivity(Activity activity) {
        activity.startActivity(intent(activity, PreAddPuddingActivity.class));
    }

    /**
     * @param initFlag 1 = first pairing, 2 = change the Wi-Fi of the current robot
     */
    public static void startConfigWifiFirstActivity(Activity activity, int initFlag) {
        Intent intent = intent(activity, ConfigWifiFirstActivity.class);
        intent.putExtra("EXTRA_INIT_FLAG", initFlag);
        activity.startActivity(intent);
    }

    public static void startConfigWifiSecondActivity(Activity activity, int initFlag) {
        Intent intent = intent(activity, ConfigWifiSecondActivity.class);
        intent.putExtra("EXTRA_INIT_FLAG", initFlag);
        activity.startActivity(intent);
    }

    public static void startConfigWifiThirdActivity(Activity activity, int initFlag, String ssid,
            String pwd) {
        startConfigWifiStep(activity, ConfigWifiThirdActivity.class, initFlag, ssid, pwd);
    }

    public static void startConfigWifiFourthActivity(Activity activity, int initFlag, String ssid,
            String pwd) {
        startConfigWifiStep(activity, ConfigWifiFourthActivity.class, initFlag, ssid, pwd);
    }

    public static void startConfigWifiFifthActivity(Activity activity, int initFlag, String ssid,
            String pwd) {
        startConfigWifiStep(activity, ConfigWifiFifthActivity.class, initFlag, ssid, pwd);
    }

    private static void startConfigWifiStep(Activity activity, Class<? extends Activity> screen, int initFlag,
            String ssid, String pwd) {
        Intent intent = intent(activity, screen);
        intent.putExtra("EXTRA_INIT_FLAG", initFlag);
        intent.putExtra("EXTRA_WIFI_SSID", ssid);
        intent.putExtra("EXTRA_WIFI_PWD", pwd);
        activity.startActivity(intent);
    }

    /**
     * 宝宝信息 of the current robot.
     *
     * @param initFlag 1 = inside the pairing flow, else edit from the settings
     */
    public static void startAddBabyInfoActivity(Activity activity, int initFlag) {
        startAddBabyInfoActivity(activity, initFlag, null);
    }

    public static void startAddBabyInfoActivity(Activity activity, int initFlag, String masterId) {
        Intent intent = intent(activity, AddBabyInfoActivity.class);
        intent.putExtra("EXTRA_INIT_FLAG", initFlag);
        intent.putExtra("EXTRA_MASTER_ID", masterId);
        activity.startActivity(intent);
    }

    public static void showAddSuccessActivity(Activity activity) {
        activity.startActivity(intent(activity, AddSuccessActivity.class));
    }

    public static void showConfigAfterActivity(Activity activity) {
        activity.startActivity(intent(activity, ConfigAfterActivity.class));
    }

    // ---------------------------------------------------------------- 网络服务

    /**
     * 刷新当前主控: its detail is read from the server, cached, and announced with
     * "action.receiver.updateMasterDetail".
     */
    public static void startNetworkService(Context context) {
        refreshMasterDetail(AccountUtil.getCurrentMasterId());
    }

    /**
     * 刷新账号下的全部主控 (side menu list, pushes about members and robots): each one's detail is
     * cached and announced, the current one with "updateMasterDetail", the others with
     * "action.MasterUpdated". The account's robot list is asked for too: a robot it brings that the
     * app did not know (the account was invited) is kept, and "action.MasterInvated" tells of it.
     *
     * @param what  request code of the callers (1020)
     * @param force not told apart: every call asks the server
     */
    public static void startNetworkService(Context context, int what, boolean force) {
        LoginData loginData = AccountUtil.getLoginData();
        if (loginData == null) {
            return;
        }
        if (loginData.getMasters() != null) {
            for (MasterDetail master : new ArrayList<MasterDetail>(loginData.getMasters())) {
                refreshMasterDetail(master.getId());
            }
        }
        ApiHelper.getInstance().getMasterList(new JuanReqData(), TAG,
                new Response.Listener<MainctrlListRsp>() {
                    @Override
                    public void onResponse(MainctrlListRsp response) {
                        if (response.getData() == null || response.getData().getMasters() == null) {
                            return;
                        }
                        boolean gained = false;
                        for (MasterDetail master : response.getData().getMasters()) {
                            if (!AccountUtil.containsMaster(master.getId())) {
                                AccountUtil.setMasterDetail(master);
                                refreshMasterDetail(master.getId());
                                gained = true;
                            }
                        }
                        if (gained) {
                            send("com.minonix.pudding.action.MasterInvated");
                        }
                    }
                }, null);
    }

    private static void refreshMasterDetail(final String masterId) {
        if (TextUtils.isEmpty(masterId)) {
            return;
        }
        JuanReqData req = new JuanReqData();
        req.setMainctl(masterId);
        ApiHelper.getInstance().getMasterDetail(req, TAG,
                new Response.Listener<MasterDetailRsp>() {
                    @Override
                    public void onResponse(MasterDetailRsp response) {
                        MasterDetail detail = response.getData();
                        // A robot removed from the account meanwhile is not added back.
                        if (detail == null || AccountUtil.getMasterById(masterId) == null) {
                            return;
                        }
                        AccountUtil.setMasterDetail(detail);
                        if (TextUtils.equals(masterId, AccountUtil.getCurrentMasterId())) {
                            sendReceiverUpdateMasterDetail();
                        } else {
                            sendReceiverMasterUpdate();
                        }
                    }
                }, null);
    }

    // ---------------------------------------------------------------- 广播

    /**
     * token失效, BaseHelper收到后提示重新登录
     */
    public static void sendReceiverTokenInvalid() {
        Intent intent = new Intent("com.minonix.pudding.action.token.timeout");
        intent.putExtra("EXTRA_LOGOUT", true);
        GlobalApplication.mApp.sendBroadcast(intent);
    }

    public static void sendMasgterIsDormantPosted() {
        GlobalApplication.mApp.sendBroadcast(new Intent("com.minonix.pudding.action.receiver.master.is.dormant.posted"));
    }

    public static void sendMasgterIsOldVersion() {
        GlobalApplication.mApp.sendBroadcast(new Intent("com.minonix.pudding.action.receiver.master.is.older.version"));
    }

    /** 主控信息 (名称, 绑定) 改变: 首页和侧边栏刷新主控 */
    public static void sendReceiverMasterUpdate() {
        send("com.minonix.pudding.action.MasterUpdated");
    }

    /** 当前主控详情已更新 (缓存在 AccountUtil) */
    public static void sendReceiverUpdateMasterDetail() {
        send("com.minonix.pudding.action.receiver.updateMasterDetail");
    }

    public static void sendReceiverNightModeUpdate() {
        send("com.minonix.pudding.action.receiver.nightmodeupdate");
    }

    public static void sendReceiverMasterOffline() {
        send("com.minonix.pudding.action.receiver.masterOffline");
    }

    public static void sendReceiverMasterOnline() {
        send("com.minonix.pudding.action.receiver.masterOnline");
    }

    public static void sendReceiverAutoDefenceOn() {
        send("com.minonix.pudding.action.receiver.autoDefenceOn");
    }

    public static void sendReceiverAutoDefenceOff() {
        send("com.minonix.pudding.action.receiver.autoDefenceOFF");
    }

    /**
     * 主控播放状态推送 (87, 88): pages showing the robot's play state ask for it again.
     */
    public static void sendReceiverUpdateMasterStatus(int pushType) {
        send("BROADCAST_STATE_CHANGE_PUSH_INCOMING");
    }

    /** 主控升级成功 (push 1020): feature tells what is still to come, empty when up to date */
    public static void sendMasterUpdateSuccessBroadCast(Context context, String feature) {
        context.sendBroadcast(new Intent("com.minonix.pudding.action.receiver.master.force_update_success")
                .putExtra("EXTRA_MASTER_UPDATE_FEATURE", feature));
    }

    public static void sendMasterUpdateFailedBroadCast(Context context) {
        context.sendBroadcast(new Intent("com.minonix.pudding.action.receiver.master.force_update_failed"));
    }

    /** 传感器移动 (push 1) */
    public static void sendSensorMove() {
        send("com.minonix.pudding.action.receiver.sensorMove");
    }

    /** 移动侦测拍到画面 (push 9) */
    public static void sendMotionDetection() {
        send("com.minonix.pudding.action.receiver.motionDetection");
    }

    /** 当前主控接入了设备 (push 76) */
    public static void sendReceiverHaveDevice() {
        send("com.minonix.pudding.action.receiver.haveDevice");
    }

    /** 当前主控的霍尔开关打开 / 合上 (push 79 / 80) */
    public static void sendReceiverHallOpen() {
        send("com.minonix.pudding.action.receiver.hallOpen");
    }

    public static void sendReceiverHallClose() {
        send("com.minonix.pudding.action.receiver.hallClose");
    }

    /** 首页中央格子重画 (新手引导结束后) */
    public static void sendReceiverHomePageCenterAdapterUpdate() {
        LocalBroadcastManager.getInstance(GlobalApplication.mApp)
                .sendBroadcast(new Intent("BROADCAST_UPDATE_HOMEPAGECENTER_FRAGMENT"));
    }

    /** 新手引导已显示完, 首页可以弹出运营对话框 */
    public static void sendReceiverHomePageCenterShowOperation() {
        send("BROADCAST_GUIDE_SHOWED");
    }

    /** 通知系统相册扫描新存的文件 */
    public static void sendRefreshGalleryBroadcast(String filePath) {
        GlobalApplication.mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(filePath))));
    }

    private static void send(String action) {
        GlobalApplication.mApp.sendBroadcast(new Intent(action));
    }
}
