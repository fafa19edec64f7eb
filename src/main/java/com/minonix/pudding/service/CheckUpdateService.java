package com.minonix.pudding.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.minonix.pudding.home.model.OnUpdateSimpleLister;
import com.minonix.pudding.home.model.UpdateModel;
import com.minonix.pudding.update.entity.CheckUpdateRsp;
import com.minonix.pudding.update.entity.CheckUpdateRspData;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SharedPreferencesUtil;

import java.util.List;

/**
 * Background check for a new app version, started by the home page. It asks the server at most
 * once a day ("key_last_check_update" holds the time of the last good check; a forced update or a
 * failed download resets it to 0 so the next start asks again). The result is kept as the
 * need-update flag; a forced update is downloaded at once by UpdateDownloadService. Every check
 * ends with the local broadcast "...manu_checkupdate_done" (extra "extra_manue_checkupdate_error"
 * true when the server could not be asked).
 */
public class CheckUpdateService extends Service {

    private static final String TAG = "CheckUpdateService";
    private static final String SP_KEY_LAST_CHECK_UPDATE = "key_last_check_update";
    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String ACTION_CHECK_UPDATE_DONE =
            "com.minonix.pudding.action.receiver.manu_checkupdate_done";

    private boolean checking;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long last = SharedPreferencesUtil.getLongValue(SP_KEY_LAST_CHECK_UPDATE, 0L);
        if (System.currentTimeMillis() - last < CHECK_INTERVAL) {
            MLog.logi(TAG, "checked recently, skip");
            stopSelf();
        } else if (!checking) {
            checking = true;
            new UpdateModel(updateListener).checkAppVersion();
        }
        return START_NOT_STICKY;
    }

    private final OnUpdateSimpleLister updateListener = new OnUpdateSimpleLister() {
        @Override
        public void onCheckAppSuccess(CheckUpdateRsp result) {
            SharedPreferencesUtil.setLongValue(SP_KEY_LAST_CHECK_UPDATE, System.currentTimeMillis());
            CheckUpdateRspData data = null;
            if (result != null && result.getData() != null && !result.getData().isEmpty()) {
                data = result.getData().get(0);
            }
            List<String> urls = data == null ? null : data.getUrl();
            boolean needUpdate = urls != null && !urls.isEmpty();
            SharedPreferencesUtil.setNeedUpdate(needUpdate);
            MLog.logi(TAG, "check app version done, needUpdate:" + needUpdate);
            if (needUpdate && data.isForce()) {
                SharedPreferencesUtil.setLongValue(SP_KEY_LAST_CHECK_UPDATE, 0L);
                Intent intent = new Intent(CheckUpdateService.this, UpdateDownloadService.class);
                intent.putExtra("EXTRA_APP_DOWNLOAD_URL", urls.get(0));
                intent.putExtra("extra_md5", data.getMd5());
                startService(intent);
            }
            finishCheck(false);
        }

        @Override
        public void onCheckAppFailed(VolleyError error) {
            MLog.loge(TAG, "check app version failed:" + error);
            finishCheck(true);
        }
    };

    private void finishCheck(boolean error) {
        checking = false;
        Intent intent = new Intent(ACTION_CHECK_UPDATE_DONE);
        intent.putExtra("extra_manue_checkupdate_error", error);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        stopSelf();
    }
}
