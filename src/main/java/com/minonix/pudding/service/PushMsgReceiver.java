package com.minonix.pudding.service;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.minonix.pudding.Base;
import com.minonix.pudding.model.data.BaiduBindData;
import com.minonix.pudding.util.MLog;

/**
 * 百度推送接收: the bind result gives the channel id the app logs in with (LoginActivity sends it as
 * pushid); each pass-through message (a PushMsg in JSON) is handed to PushControllerService.
 */
public class PushMsgReceiver extends PushMessageReceiver {
    private static final String TAG = "PushMsgReceiver";

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId) {
        MLog.logi(TAG, "onBind errorCode: " + errorCode + " channelId: " + channelId);
        if (errorCode == 0) {
            BaiduBindData bindData = new BaiduBindData();
            bindData.setChannelId(channelId);
            Base.BaiduBindData = bindData;
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        MLog.logi(TAG, "onMessage: " + message);
        Intent intent = new Intent(context, PushControllerService.class);
        intent.putExtra("EXTRA_PUSH_MSG_CONTENT", message);
        context.startService(intent);
    }
}
