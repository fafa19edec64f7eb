package com.minonix.pudding.network.api;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.configwifi.entity.AddBabyInfoReq;
import com.minonix.pudding.configwifi.entity.GetBabyInfoRsp;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsAddReq;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsDeleteReq;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsListReq;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsListRsp;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsSettingReq;
import com.minonix.pudding.gallery.entity.PuddingCloudListReq;
import com.minonix.pudding.gallery.entity.PuddingCloudListRsp;
import com.minonix.pudding.gallery.entity.PuddingImageDeleteReq;
import com.minonix.pudding.home.entity.GetPlayListReq;
import com.minonix.pudding.home.entity.HomePageDataRsp;
import com.minonix.pudding.home.entity.MasterStatusRsp;
import com.minonix.pudding.home.entity.PlayListResp;
import com.minonix.pudding.home.entity.PlayResourceReq;
import com.minonix.pudding.home.entity.SendHomePageCommand;
import com.minonix.pudding.home.entity.StopResourceReq;
import com.minonix.pudding.model.ChatResponseRsp;
import com.minonix.pudding.model.ChildrenDeleteAlarmReq;
import com.minonix.pudding.model.ChildrenMusicHistoryReq;
import com.minonix.pudding.model.ChildrenMusicHistoryRsp;
import com.minonix.pudding.model.ChildrenSettingAlarmReq;
import com.minonix.pudding.model.ChildrenSettingAlarmRsp;
import com.minonix.pudding.model.CollectionAlbumReq;
import com.minonix.pudding.model.CollectionAlbumRsp;
import com.minonix.pudding.model.CollectionListReq;
import com.minonix.pudding.model.CollectionListResp;
import com.minonix.pudding.model.CollectionPlayAddRsp;
import com.minonix.pudding.model.ControlDefenceReq;
import com.minonix.pudding.model.DelUser;
import com.minonix.pudding.model.DeleteMsgReq;
import com.minonix.pudding.model.GetChatResponseReq;
import com.minonix.pudding.model.GetConfigWifiResultReq;
import com.minonix.pudding.model.GetConfigWifiResultRsp;
import com.minonix.pudding.model.GetMasterMaxVersionRsp;
import com.minonix.pudding.model.GetMsgByTimeData;
import com.minonix.pudding.model.GetShareContentReq;
import com.minonix.pudding.model.HabitRsp;
import com.minonix.pudding.model.HabitSaveReq;
import com.minonix.pudding.model.HomePageOperateRsp;
import com.minonix.pudding.model.InfoRsp;
import com.minonix.pudding.model.InviteRspData;
import com.minonix.pudding.model.InviteUser;
import com.minonix.pudding.model.LoginReq;
import com.minonix.pudding.model.LoginRsp;
import com.minonix.pudding.model.MainctrlListRsp;
import com.minonix.pudding.model.MasterDetailRsp;
import com.minonix.pudding.model.MorningCallReq;
import com.minonix.pudding.model.MorningCallRsp;
import com.minonix.pudding.model.MsgOrderTimeRsp;
import com.minonix.pudding.model.NightModeSetReq;
import com.minonix.pudding.model.PuddingHistoryDeleteReq;
import com.minonix.pudding.model.PuddingHistoryReq;
import com.minonix.pudding.model.PuddingHistoryRsp;
import com.minonix.pudding.model.RegisterReq;
import com.minonix.pudding.model.ResetData;
import com.minonix.pudding.model.ResponseListRsp;
import com.minonix.pudding.model.ResponseDeleteReq;
import com.minonix.pudding.model.ResponseSaveReq;
import com.minonix.pudding.model.SecurityTimeReq;
import com.minonix.pudding.model.SettingSoundReq;
import com.minonix.pudding.model.ShareContentRsp;
import com.minonix.pudding.model.TransManagerReq;
import com.minonix.pudding.model.UpdateAvatar;
import com.minonix.pudding.model.UpdateMasterName;
import com.minonix.pudding.model.UpdatePhone;
import com.minonix.pudding.model.UpdatePwdReq;
import com.minonix.pudding.model.UpdateUserName;
import com.minonix.pudding.model.UpdateUserRemark;
import com.minonix.pudding.model.UploadRsp;
import com.minonix.pudding.model.ValidCode;
import com.minonix.pudding.model.ValidCodeRsp;
import com.minonix.pudding.model.WifiChangeReq;
import com.minonix.pudding.model.data.CollectionAdd;
import com.minonix.pudding.model.data.CollectionDeleteReq;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.RotateMotor;
import com.minonix.pudding.model.data.SuggestReqData;
import com.minonix.pudding.network.others.CustomMultiPartEntity;
import com.minonix.pudding.update.entity.CheckUpdateRsp;
import com.minonix.pudding.update.entity.UpdateReqBaseData;
import com.minonix.pudding.util.AccountUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * @类名 ApiHelper
 * @描述 网络通讯Api: one method per server call. Each posts its request object as JSON to
 * AppConfig.URL_HOST + path and hands the parsed answer to the listener. Uploads post a multipart
 * body with the file under "file" and the request JSON (account, current master) under "data".
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ApiHelper extends ApiBase {

    // 用户
    private static final String URL_LOGIN = "/users/login";
    private static final String URL_REGISTER = "/users/register";
    private static final String URL_SEND_CODE = "/users/sendcode";
    private static final String URL_RESET_PWD = "/users/resetpwd";
    private static final String URL_UPDATE_PWD = "/users/updatepwd";
    private static final String URL_UPDATE_PHONE = "/users/updatephone";
    private static final String URL_UPDATE_NAME = "/users/updatename";
    private static final String URL_UPLOAD_IMAGE = "/users/uploadimage";
    private static final String URL_UPDATE_AVATAR = "/users/updateavatar";
    private static final String URL_SUGGEST = "/users/suggest";

    // 主控
    private static final String URL_MASTER_LIST = "/mainctrls/list";
    private static final String URL_MASTER_INFO = "/mainctrls/info";
    private static final String URL_MASTER_DETAIL = "/mainctrls/detail";
    private static final String URL_MASTER_STATUS = "/mainctrls/status";
    private static final String URL_MASTER_VERSION = "/mainctrls/version";
    private static final String URL_MASTER_MAX_VERSION = "/mainctrls/maxversion";
    private static final String URL_MASTER_FORCE_UPDATE = "/mainctrls/forceupdate";
    private static final String URL_MASTER_REMARK = "/mainctrls/remark";
    private static final String URL_MASTER_DELETE = "/mainctrls/delete";
    private static final String URL_MASTER_CMD = "/mainctrls/cmd";
    private static final String URL_MASTER_HOME_CMD = "/mainctrls/homecmd";
    private static final String URL_MASTER_ROTATE = "/mainctrls/rotate";
    private static final String URL_MASTER_SOUND = "/mainctrls/sound";
    private static final String URL_MASTER_NIGHT_MODE = "/mainctrls/nightmode";
    private static final String URL_MASTER_AUTO_DEFENSE = "/mainctrls/autodefense";
    private static final String URL_MASTER_SECURITY_TIME = "/mainctrls/securitytime";
    private static final String URL_MASTER_WIFI_CHANGE = "/mainctrls/wifichange";
    private static final String URL_MASTER_WIFI_RESULT = "/mainctrls/wifiresult";
    private static final String URL_MASTER_VOICE = "/mainctrls/voice";
    private static final String URL_MASTER_TRANS_MANAGER = "/mainctrls/transmgr";
    private static final String URL_MASTER_DELETE_USER = "/mainctrls/deluser";
    private static final String URL_MASTER_USER_REMARK = "/mainctrls/userremark";
    private static final String URL_MASTER_INVITE = "/mainctrls/invite";

    // 宝贝信息
    private static final String URL_BABY_INFO = "/baby/info";
    private static final String URL_BABY_SAVE = "/baby/save";

    // 消息
    private static final String URL_MSG_LIST = "/msg/list";
    private static final String URL_MSG_DELETE = "/msg/delete";

    // 习惯养成, 问答
    private static final String URL_HABIT_LIST = "/habit/list";
    private static final String URL_HABIT_SAVE = "/habit/save";
    private static final String URL_CHAT_LIST = "/chat/list";
    private static final String URL_CHAT_SAVE = "/chat/save";
    private static final String URL_CHAT_RESPONSE_LIST = "/chat/responselist";
    private static final String URL_CHAT_DELETE = "/chat/delete";

    // 资源播放
    private static final String URL_RESOURCE_LIST = "/resource/list";
    private static final String URL_RESOURCE_PLAY = "/resource/play";
    private static final String URL_RESOURCE_STOP = "/resource/stop";
    private static final String URL_RESOURCE_HISTORY = "/resource/history";
    private static final String URL_RESOURCE_HISTORY_DELETE = "/resource/delhistory";

    // 收藏
    private static final String URL_COLLECTION_LIST = "/collection/list";
    private static final String URL_COLLECTION_ADD = "/collection/add";
    private static final String URL_COLLECTION_DELETE = "/collection/delete";
    private static final String URL_COLLECTION_ALBUM = "/collection/album";

    // 早安叫醒, 睡前故事
    private static final String URL_ALARM_LIST = "/alarm/list";
    private static final String URL_ALARM_SAVE = "/alarm/save";
    private static final String URL_ALARM_DELETE = "/alarm/delete";
    private static final String URL_ALARM_HISTORY = "/alarm/history";

    // 家庭动态
    private static final String URL_DYNAMICS_LIST = "/dynamics/list";
    private static final String URL_DYNAMICS_ADD = "/dynamics/add";
    private static final String URL_DYNAMICS_DELETE = "/dynamics/delete";
    private static final String URL_DYNAMICS_SETTING = "/dynamics/setting";

    // 布丁相册
    private static final String URL_GALLERY_LIST = "/gallery/list";
    private static final String URL_GALLERY_DELETE = "/gallery/delete";

    // 其他
    private static final String URL_SHARE_CONTENT = "/share/content";
    private static final String URL_OPERATE_HOME = "/operate/home";
    private static final String URL_APP_UPDATE = "/app/update";
    private static final String URL_STATISTICS_UPLOAD = "/stat/upload";

    private static ApiHelper instance;

    private ApiHelper() {
    }

    public static synchronized ApiHelper getInstance() {
        if (instance == null) {
            instance = new ApiHelper();
        }
        return instance;
    }

    /**
     * Posts req as JSON; the host is read at each call, so a changed AppConfig.URL_HOST is used
     * at once.
     */
    private void post(String path, Object req, Class responseClass, String tag,
            Response.Listener listener, Response.ErrorListener errorListener) {
        executePost(formatUrl(AppConfig.URL_HOST, path), mGson.toJson(req), responseClass, tag,
                listener, errorListener);
    }

    private void upload(String path, String filePath, JuanReqData req, Class responseClass,
            String tag, Response.Listener listener, Response.ErrorListener errorListener) {
        CustomMultiPartEntity entity = new CustomMultiPartEntity(null);
        entity.addPart("data", mGson.toJson(req));
        entity.addPart("file", new File(filePath));
        executeUploadFilePost(formatUrl(AppConfig.URL_HOST, path), entity, responseClass, tag,
                listener, errorListener);
    }

    // ---------------------------------------------------------------- 用户

    public void login(LoginReq req, String tag, Response.Listener<LoginRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_LOGIN, req, LoginRsp.class, tag, listener, errorListener);
    }

    /**
     * Registers a new account; the answer is the new account's login data, as for login.
     */
    public void register(RegisterReq req, String tag, Response.Listener<LoginRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_REGISTER, req, LoginRsp.class, tag, listener, errorListener);
    }

    public void sendValidCode(ValidCode req, String tag, Response.Listener<ValidCodeRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_SEND_CODE, req, ValidCodeRsp.class, tag, listener, errorListener);
    }

    public void resetPwd(ResetData req, String tag, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_RESET_PWD, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void updatePhone(UpdatePhone req, String tag, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_UPDATE_PHONE, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void updatePwd(UpdatePwdReq req, String tag, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_UPDATE_PWD, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void updateUserName(UpdateUserName req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_UPDATE_NAME, req, JuanRspData.class, tag, listener, errorListener);
    }

    /**
     * Uploads the image file at path; the answer's data.img is the stored image's address.
     */
    public void uploadImage(String path, String tag, Response.Listener<UploadRsp> listener,
            Response.ErrorListener errorListener) {
        upload(URL_UPLOAD_IMAGE, path, new JuanReqData(), UploadRsp.class, tag, listener,
                errorListener);
    }

    public void updateAvatar(UpdateAvatar req, String tag, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_UPDATE_AVATAR, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void addSuggestInfo(SuggestReqData req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_SUGGEST, req, JuanRspData.class, tag, listener, errorListener);
    }

    // ---------------------------------------------------------------- 主控

    public void getMasterList(JuanReqData req, String tag,
            Response.Listener<MainctrlListRsp> listener, Response.ErrorListener errorListener) {
        post(URL_MASTER_LIST, req, MainctrlListRsp.class, tag, listener, errorListener);
    }

    public void getMasterInfo(JuanReqData req, String tag, Response.Listener<InfoRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_MASTER_INFO, req, InfoRsp.class, tag, listener, errorListener);
    }

    public void getMasterDetail(JuanReqData req, String tag,
            Response.Listener<MasterDetailRsp> listener, Response.ErrorListener errorListener) {
        post(URL_MASTER_DETAIL, req, MasterDetailRsp.class, tag, listener, errorListener);
    }

    public void getMasterStatus(JuanReqData req, Response.Listener<MasterStatusRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_MASTER_STATUS, req, MasterStatusRsp.class, null, listener, errorListener);
    }

    /**
     * The answer is handed over as the raw JSON object; its "data" is the version string.
     */
    public void masterVersion(JuanReqData req, String tag, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        try {
            executeJsonObjectPost(formatUrl(AppConfig.URL_HOST, URL_MASTER_VERSION),
                    new JSONObject(mGson.toJson(req)), tag, listener, errorListener);
        } catch (JSONException e) {
            if (errorListener != null) {
                errorListener.onErrorResponse(new ParseError(e));
            }
        }
    }

    public void getMasterMaxVersion(JuanReqData req, String tag,
            Response.Listener<GetMasterMaxVersionRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_MASTER_MAX_VERSION, req, GetMasterMaxVersionRsp.class, tag, listener,
                errorListener);
    }

    public void forceUpdateMaster(JuanReqData req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_MASTER_FORCE_UPDATE, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void updateMasterRemark(UpdateMasterName req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_MASTER_REMARK, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void deleteMaster(JuanReqData req, String tag, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_MASTER_DELETE, req, JuanRspData.class, tag, listener, errorListener);
    }

    /**
     * Passes a command on to the robot (cmd.action is "Module/command").
     */
    public void sendMasterCmd(JuanHttpMasterCmd cmd, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        sendMasterCmd(cmd, null, false, listener, errorListener);
    }

    public void sendMasterCmd(JuanHttpMasterCmd cmd, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        sendMasterCmd(cmd, tag, false, listener, errorListener);
    }

    /**
     * @param suppressBroadcast true keeps error codes from sending their broadcasts (token
     *                          invalid, master dormant...); the error listener is called either way.
     */
    public void sendMasterCmd(JuanHttpMasterCmd cmd, String tag, boolean suppressBroadcast,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        executePost(formatUrl(AppConfig.URL_HOST, URL_MASTER_CMD), mGson.toJson(cmd),
                JuanRspData.class, tag, listener, errorListener, suppressBroadcast);
    }

    public void sendHomePageCommand(SendHomePageCommand req,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_MASTER_HOME_CMD, req, JuanRspData.class, null, listener, errorListener);
    }

    public void cloudChange(RotateMotor req, String tag, Response.Listener<Object> listener,
            Response.ErrorListener errorListener) {
        post(URL_MASTER_ROTATE, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void setPuddingSound(SettingSoundReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_MASTER_SOUND, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void setNightMode(NightModeSetReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_MASTER_NIGHT_MODE, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void autoDenfense(ControlDefenceReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_MASTER_AUTO_DEFENSE, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void securitytime(SecurityTimeReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_MASTER_SECURITY_TIME, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void wifiChange(WifiChangeReq req, String tag, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_MASTER_WIFI_CHANGE, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void getConfigWifiResult(GetConfigWifiResultReq req,
            Response.Listener<GetConfigWifiResultRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_MASTER_WIFI_RESULT, req, GetConfigWifiResultRsp.class, null, listener,
                errorListener);
    }

    /**
     * Uploads a recorded voice file for the current master to play.
     */
    public void uploadVoiceFun(String filePath, String tag, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        JuanReqData req = new JuanReqData();
        req.setMainctl(AccountUtil.getCurrentMasterId());
        upload(URL_MASTER_VOICE, filePath, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void transmgr(TransManagerReq req, String tag, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_MASTER_TRANS_MANAGER, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void deleteUser(DelUser req, String tag, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_MASTER_DELETE_USER, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void updateUserRemark(UpdateUserRemark req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_MASTER_USER_REMARK, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void inviteUser(InviteUser req, String tag, Response.Listener<InviteRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_MASTER_INVITE, req, InviteRspData.class, tag, listener, errorListener);
    }

    // ---------------------------------------------------------------- 宝贝信息

    public void getBabyInfo(JuanReqData req, Response.Listener<GetBabyInfoRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_BABY_INFO, req, GetBabyInfoRsp.class, null, listener, errorListener);
    }

    public void addBabyInfo(AddBabyInfoReq req, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_BABY_SAVE, req, JuanRspData.class, null, listener, errorListener);
    }

    // ---------------------------------------------------------------- 消息

    public void getMsgByTime(GetMsgByTimeData req, String tag,
            Response.Listener<MsgOrderTimeRsp> listener, Response.ErrorListener errorListener) {
        post(URL_MSG_LIST, req, MsgOrderTimeRsp.class, tag, listener, errorListener);
    }

    public void deletemsg(DeleteMsgReq req, String tag, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_MSG_DELETE, req, JuanRspData.class, tag, listener, errorListener);
    }

    // ---------------------------------------------------------------- 习惯养成, 问答

    public void customList(JuanReqData req, String tag, Response.Listener<HabitRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_HABIT_LIST, req, HabitRsp.class, tag, listener, errorListener);
    }

    public void customSave(HabitSaveReq req, String tag, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_HABIT_SAVE, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void response(GetChatResponseReq req, String tag,
            Response.Listener<ChatResponseRsp> listener, Response.ErrorListener errorListener) {
        post(URL_CHAT_LIST, req, ChatResponseRsp.class, tag, listener, errorListener);
    }

    public void responseSave(ResponseSaveReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_CHAT_SAVE, req, JuanRspData.class, tag, listener, errorListener);
    }

    /**
     * The family's own questions with their answers (the pairs responseSave writes).
     */
    public void responseList(JuanReqData req, String tag,
            Response.Listener<ResponseListRsp> listener, Response.ErrorListener errorListener) {
        post(URL_CHAT_RESPONSE_LIST, req, ResponseListRsp.class, tag, listener, errorListener);
    }

    /**
     * Deletes the family's question/answer pairs with the given ids.
     */
    public void responseDelete(ResponseDeleteReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_CHAT_DELETE, req, JuanRspData.class, tag, listener, errorListener);
    }

    // ---------------------------------------------------------------- 资源播放

    public void getPlayList(GetPlayListReq req, Response.Listener<PlayListResp> listener,
            Response.ErrorListener errorListener) {
        post(URL_RESOURCE_LIST, req, PlayListResp.class, null, listener, errorListener);
    }

    public void playResource(PlayResourceReq req, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_RESOURCE_PLAY, req, JuanRspData.class, null, listener, errorListener);
    }

    public void stopResource(StopResourceReq req, Response.Listener<JuanRspData> listener,
            Response.ErrorListener errorListener) {
        post(URL_RESOURCE_STOP, req, JuanRspData.class, null, listener, errorListener);
    }

    public void getPuddingHistory(PuddingHistoryReq req, String tag,
            Response.Listener<PuddingHistoryRsp> listener, Response.ErrorListener errorListener) {
        post(URL_RESOURCE_HISTORY, req, PuddingHistoryRsp.class, tag, listener, errorListener);
    }

    public void deletePuddingHistory(PuddingHistoryDeleteReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_RESOURCE_HISTORY_DELETE, req, JuanRspData.class, tag, listener, errorListener);
    }

    // ---------------------------------------------------------------- 收藏

    public void getCollectionList(CollectionListReq req, String tag,
            Response.Listener<CollectionListResp> listener, Response.ErrorListener errorListener) {
        post(URL_COLLECTION_LIST, req, CollectionListResp.class, tag, listener, errorListener);
    }

    public void collectionAdd(CollectionAdd req, String tag,
            Response.Listener<CollectionPlayAddRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_COLLECTION_ADD, req, CollectionPlayAddRsp.class, tag, listener, errorListener);
    }

    public void collectionDelete(CollectionDeleteReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_COLLECTION_DELETE, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void getCollectionAlbum(CollectionAlbumReq req, String tag,
            Response.Listener<CollectionAlbumRsp> listener, Response.ErrorListener errorListener) {
        post(URL_COLLECTION_ALBUM, req, CollectionAlbumRsp.class, tag, listener, errorListener);
    }

    // ---------------------------------------------------------------- 早安叫醒, 睡前故事

    public void getMorningCall(MorningCallReq req, String tag,
            Response.Listener<MorningCallRsp> listener, Response.ErrorListener errorListener) {
        post(URL_ALARM_LIST, req, MorningCallRsp.class, tag, listener, errorListener);
    }

    public void settingChildrenAlarm(ChildrenSettingAlarmReq req, String tag,
            Response.Listener<ChildrenSettingAlarmRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_ALARM_SAVE, req, ChildrenSettingAlarmRsp.class, tag, listener, errorListener);
    }

    public void deleteChildrenAlarm(ChildrenDeleteAlarmReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_ALARM_DELETE, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void getChildrenHistory(ChildrenMusicHistoryReq req, String tag,
            Response.Listener<ChildrenMusicHistoryRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_ALARM_HISTORY, req, ChildrenMusicHistoryRsp.class, tag, listener, errorListener);
    }

    // ---------------------------------------------------------------- 家庭动态

    public void getFamilyDynamicsList(FamilyDynamicsListReq req, String tag,
            Response.Listener<FamilyDynamicsListRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_DYNAMICS_LIST, req, FamilyDynamicsListRsp.class, tag, listener, errorListener);
    }

    public void addFamilyDynamics(FamilyDynamicsAddReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_DYNAMICS_ADD, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void deleteFamilyDynamics(FamilyDynamicsDeleteReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_DYNAMICS_DELETE, req, JuanRspData.class, tag, listener, errorListener);
    }

    public void settingFamilyDynamics(FamilyDynamicsSettingReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_DYNAMICS_SETTING, req, JuanRspData.class, tag, listener, errorListener);
    }

    // ---------------------------------------------------------------- 布丁相册

    public void getPuddingCloudGallery(PuddingCloudListReq req, String tag,
            Response.Listener<PuddingCloudListRsp> listener,
            Response.ErrorListener errorListener) {
        post(URL_GALLERY_LIST, req, PuddingCloudListRsp.class, tag, listener, errorListener);
    }

    public void deletePuddingCloudGallery(PuddingImageDeleteReq req, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        post(URL_GALLERY_DELETE, req, JuanRspData.class, tag, listener, errorListener);
    }

    // ---------------------------------------------------------------- 其他

    public void getShareContent(GetShareContentReq req, String tag,
            Response.Listener<ShareContentRsp> listener, Response.ErrorListener errorListener) {
        post(URL_SHARE_CONTENT, req, ShareContentRsp.class, tag, listener, errorListener);
    }

    public void getHomeOperateInfo(JuanReqData req, String tag,
            Response.Listener<HomePageOperateRsp> listener, Response.ErrorListener errorListener) {
        post(URL_OPERATE_HOME, req, HomePageOperateRsp.class, tag, listener, errorListener);
    }

    public void checkAppVersion(UpdateReqBaseData req, String tag,
            Response.Listener<CheckUpdateRsp> listener, Response.ErrorListener errorListener) {
        post(URL_APP_UPDATE, req, CheckUpdateRsp.class, tag, listener, errorListener);
    }

    /**
     * Uploads the zipped statistics file at zipPath.
     */
    public void uploadStatisticsFile(String zipPath, String tag,
            Response.Listener<JuanRspData> listener, Response.ErrorListener errorListener) {
        upload(URL_STATISTICS_UPLOAD, zipPath, new JuanReqData(), JuanRspData.class, tag,
                listener, errorListener);
    }

    // ---------------------------------------------------------------- 首页

    private static final String URL_HOMEPAGE_DATA = "/resource/homepage";

    /**
     * The home content tree of a robot (req.mainctl).
     */
    public void getHomePageData(JuanReqData req, String tag,
            Response.Listener<HomePageDataRsp> listener, Response.ErrorListener errorListener) {
        post(URL_HOMEPAGE_DATA, req, HomePageDataRsp.class, tag, listener, errorListener);
    }
}
