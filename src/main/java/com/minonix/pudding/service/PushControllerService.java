/*
 * Turns a push message's JSON into app actions. An IntentService runs onHandleIntent on its worker
 * thread; it reads the raw string from the intent. handlePushContent parses that string into a
 * PushMsg and builds a Msg from its content and master id. It then switches on the push type to
 * send broadcasts, show notifications, start the network service, update stored master details or
 * open a map app. A handler on the main looper is also created for order-time responses.
 */
package com.minonix.pudding.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.diagnosis.AppDiagnosisUtil;
import com.minonix.pudding.model.MsgOrderTimeRsp;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.Msg;
import com.minonix.pudding.model.push.PushMsg;
import com.minonix.pudding.model.push.PushMsgFamilyDynamics;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.JsonUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NotifyUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Util;

public class PushControllerService extends IntentService {
    private OrderTimeHandler handler = null;

    public PushControllerService() {
        super("PushControllerService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Bound to the main looper, so its messages are handled on the main thread rather than on
        // the IntentService worker thread that runs onHandleIntent.
        handler = new OrderTimeHandler(Looper.getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The raw JSON travels in this extra; a missing extra gives null, which handlePushContent
        // logs and drops.
        String pushString = intent.getStringExtra("EXTRA_PUSH_MSG_CONTENT");
        handlePushContent(pushString);
    }

    /**
     * 处理Push发过来的消息
     */
    private void handlePushContent(String pushString) {
        // Every exception from parsing or from the actions below, such as a push with no aps part
        // or a map app that cannot be started, is printed and dropped here, so it does not leave
        // onHandleIntent.
        try {
            if (TextUtils.isEmpty(pushString)) {
                MLog.loge("PushControllerService", "pushString is empty.");
                return;
            }
            PushMsg pushMsg = JsonUtil.getObject(pushString, PushMsg.class);

            if (pushMsg == null) {
                MLog.loge("PushControllerService", "pushMsg is null.");
                return;
            }

            MLog.logi("PushControllerService", "push msg id: " + pushMsg.getType());

            // newMsg is the object the notification and broadcast calls below receive; its content
            // is the aps text unless a case replaces it.
            Msg newMsg = new Msg();
            newMsg.setContent(pushMsg.getAps().getContent());
            newMsg.setMasterId(pushMsg.getMcid());
            Intent intent;
            PushMsgFamilyDynamics pushMsgFamilyDynamics;
            PushMsgFamilyDynamics.Data dynamicsData;
            // Types that match no case, and the group of types that only break, get no action
            // beyond the logging above.
            switch (pushMsg.getType()) {
                case 1:
                    IntentUtil.sendSensorMove();
                    break;
                case 4:
                case 6:
                    newMsg.setContent(pushMsg.getAps().getContent());
                    break;
                case 9:
                    IntentUtil.sendMotionDetection();
                    NotifyUtil.showBaseNotifierToMsgCenter(newMsg);
                    break;
                case 53:
                    // Types 53 and 103 both start the network service in the same way.
                    IntentUtil.startNetworkService(GlobalApplication.mApp, 1020, false);
                    break;
                case 103:
                    IntentUtil.startNetworkService(GlobalApplication.mApp, 1020, false);
                    break;
                case 50:
                case 54:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 70:
                case 72:
                case 73:
                case 74:
                case 75:
                case 86:
                case 2001:
                    break;
                case 56:
                    // Types 56 and 83 take the master id from the push title, not from mcid.
                    markMasterOffline(pushMsg.getTitle());
                    break;
                case 63:
                    IntentUtil.sendReceiverAutoDefenceOn();
                    NotifyUtil.showBaseNotifier(newMsg);
                    break;
                case 64:
                    IntentUtil.sendReceiverAutoDefenceOff();
                    NotifyUtil.showBaseNotifier(newMsg);
                    break;
                case 2000:
                    NotifyUtil.showOnlyNotifier(pushMsg.getAps().getContent());
                    break;
                case 2003:
                    NotifyUtil.showBaseNotifierToVideo(newMsg);
                    IntentUtil.startRequestVideoActivity(GlobalApplication.mApp, newMsg.getContent(),
                            newMsg.getMasterId());
                    break;
                case 2004:
                    intent = new Intent("com.minonix.pudding.action.receiver.deviceIdInvalid");
                    sendBroadcast(intent);
                    break;
                case 2005:
                    // The push text is swapped for a localized string before notifying, so the
                    // notice shows the app's own wording.
                    AppDiagnosisUtil.beginAppDiagnosis(this, 10 * 60);
                    newMsg.setContent(getResources().getString(R.string.app_diagnosis));
                    NotifyUtil.showBaseNotifier(newMsg);
                    break;
                case 66:
                    // The invite broadcast is sent only when Util.isOpen() is true, while the
                    // notification and the network service start happen either way.
                    if (Util.isOpen()) {
                        intent = new Intent("com.minonix.pudding.action.receiver.inviteMember");
                        intent.putExtra("EXTRA_PUSH_MSG_CONTENT", newMsg.getContent());
                        GlobalApplication.mApp.sendBroadcast(intent);
                    }
                    NotifyUtil.showBaseNotifier(newMsg);
                    IntentUtil.startNetworkService(getApplicationContext(), 1020, true);
                    break;
                case 67:
                    IntentUtil.startNetworkService(getApplicationContext(), 1020, true);
                    break;
                case 68:
                    intent = new Intent("com.minonix.pudding.action.receiver.requestReject");
                    intent.putExtra("EXTRA_TITLE", newMsg.getContent());
                    sendBroadcast(intent);
                    break;
                case 71:
                    // The master named by the push's mcid is deleted from the stored details
                    // before the removal broadcast and notice.
                    AccountUtil.delMasterDetail(AccountUtil.getMasterById(newMsg
                            .getMasterId()));
                    if (Util.isOpen()) {
                        intent = new Intent("com.minonix.pudding.action.receiver.removeMember");
                        intent.putExtra("EXTRA_PUSH_MSG_CONTENT", newMsg.getContent());
                        GlobalApplication.mApp.sendBroadcast(intent);
                    }
                    NotifyUtil.showBaseNotifier(newMsg);
                    break;
                case 76:
                    // Types 76, 79 and 80 act only when the push is for the current master id;
                    // TextUtils.equals also counts two nulls as equal.
                    if (TextUtils.equals(pushMsg.getMcid(), AccountUtil.getCurrentMasterId())) {
                        IntentUtil.sendReceiverHaveDevice();
                    }
                    break;
                case 78:
                    NotifyUtil.showBaseNotifierToMsgCenter(newMsg);
                    break;
                case 79:
                    if (TextUtils.equals(pushMsg.getMcid(), AccountUtil.getCurrentMasterId())) {
                        IntentUtil.sendReceiverHallOpen();
                    }
                    break;
                case 80:
                    if (TextUtils.equals(pushMsg.getMcid(), AccountUtil.getCurrentMasterId())) {
                        IntentUtil.sendReceiverHallClose();
                    }
                    break;
                case 82:
                    NotifyUtil.showBaseNotifier(newMsg);
                    IntentUtil.startNetworkService(GlobalApplication.mApp);
                    break;
                case 83:
                    markMasterOnline(pushMsg.getTitle());
                    break;
                case 84:
                    GlobalApplication.mApp.sendBroadcast(new Intent("com.minonix.pudding.action.receiver.rotatePlus"));
                    break;
                case 87:
                    IntentUtil.sendReceiverUpdateMasterStatus(87);
                    break;
                case 88:
                    IntentUtil.sendReceiverUpdateMasterStatus(88);
                    break;
                case 89:
                    NotifyUtil.showBaseNotifierToMsgCenter(newMsg);
                    break;
                case 102:
                    // The full push string is parsed a second time as PushMsgFamilyDynamics to
                    // reach its data part. The broadcast needs both a successful parse and
                    // non-null data, but the notification below is shown in every case.
                    pushMsgFamilyDynamics = JsonUtil.getObject(pushString, PushMsgFamilyDynamics.class);
                    if (pushMsgFamilyDynamics != null) {
                        dynamicsData = pushMsgFamilyDynamics.getData();
                        if (dynamicsData != null) {
                            intent = new Intent("com.minonix.pudding.action.receiver.familydynamics");
                            intent.putExtra("EXTRA_ID", dynamicsData.getMaxid());
                            intent.putExtra("EXTRA_MASTER_ID", pushMsgFamilyDynamics.getMcid());
                            sendBroadcast(intent);
                        }
                    }
                    NotifyUtil.showBaseNotifierToFalimyDynamics(newMsg);
                    break;
                case 1020:
                    // For the current master, the shared updating time is reset and the next step
                    // runs: the feature fetch for 1020 and the failure broadcast for 1021. For any
                    // other master, only that master's updating time is reset.
                    if (AccountUtil.getCurrentMasterId().equals(pushMsg.getMcid())) {
                        SharedPreferencesUtil.resetMasterUpdateingTime();
                        Util.getMasterUpdateFeature(this);
                    } else {
                        SharedPreferencesUtil.resetMasterUpdateingTime(pushMsg.getMcid());
                    }
                    break;
                case 1021:
                    if (AccountUtil.getCurrentMasterId().equals(pushMsg.getMcid())) {
                        SharedPreferencesUtil.resetMasterUpdateingTime();
                        IntentUtil.sendMasterUpdateFailedBroadCast(this);
                    } else {
                        SharedPreferencesUtil.resetMasterUpdateingTime(pushMsg.getMcid());
                    }
                    break;
                // 带有action的消息需要唤起地图应用
                case 1016:
                    // Each of these three types passes a different field of the message action to
                    // openMapNavigation, which picks the matching URI form.
                    openMapNavigation(1016, newMsg.getMsgAction().getActionAddress());
                    break;
                case 1017:
                    openMapNavigation(1017, newMsg.getMsgAction().getActionEndpos());
                    break;
                case 1018:
                    openMapNavigation(1018, newMsg.getMsgAction().getFilterCategory());
                    break;
                default:
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /***
     * 按不同协议拼装参数并跳转到高德地图
     */
    private void openMapNavigation(int type, String strParam) {
        // Returns without doing anything for type 0, an empty parameter, or any type other than
        // 1016, 1017 and 1018.
        if (0 == type || TextUtils.isEmpty(strParam)) {
            return;
        }

        Intent intent = null;
        if (1016 == type) {
            // The parameter is placed into the query string as given: 1016 fills addr, 1018 fills
            // keywords and 1017 fills keyword.
            Uri uri = Uri.parse("androidamap://viewGeo?sourceApplication=softname&addr=" + strParam);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (1018 == type) {
            Uri uri = Uri.parse("androidamap://poi?sourceApplication=softname&keywords=" + strParam + "&dev=0");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (1017 == type) {
            Uri uri = Uri.parse("androidamap://keywordNavi?sourceApplication=softname&" + "keyword=" +
                    strParam + "&style=2");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            return;
        }

        // Limiting the intent to this one package means startActivity throws
        // ActivityNotFoundException when that app is not installed; the exception reaches the
        // catch in handlePushContent.
        intent.setPackage("com.autonavi.minimap");// 这是高德地图的包名
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.mApp.startActivity(intent);
    }

    /**
     * An unknown master id leaves everything unchanged and sends no broadcast; otherwise the
     * stored flag is saved before receivers are told. markMasterOnline below does the same with
     * the flag set to true.
     */
    private void markMasterOffline(String masterId) {
        MasterDetail masterDetail = AccountUtil.getMasterById(masterId);
        if (masterDetail == null) {
            return;
        }
        masterDetail.setOnline(false);
        AccountUtil.setMasterDetail(masterDetail);
        IntentUtil.sendReceiverMasterOffline();
    }

    private void markMasterOnline(String masterId) {
        MasterDetail masterDetail = AccountUtil.getMasterById(masterId);
        if (masterDetail == null) {
            return;
        }
        masterDetail.setOnline(true);
        AccountUtil.setMasterDetail(masterDetail);
        IntentUtil.sendReceiverMasterOnline();
    }

    private void handleOrderTimeRsp(MsgOrderTimeRsp orderTimeRsp) {

    }

    /**
     * Handles only what 1, whose obj must be a MsgOrderTimeRsp; other values are ignored.
     */
    class OrderTimeHandler extends Handler {
        public OrderTimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    MsgOrderTimeRsp orderTimeRsp = (MsgOrderTimeRsp) msg.obj;
                    handleOrderTimeRsp(orderTimeRsp);
                    break;

                default:
                    break;
            }
        }
    }
}
