package com.minonix.pudding.home.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.model.ChildrenDeleteAlarmReq;
import com.minonix.pudding.model.ChildrenMusicHistoryReq;
import com.minonix.pudding.model.ChildrenMusicHistoryRsp;
import com.minonix.pudding.model.ChildrenSettingAlarmReq;
import com.minonix.pudding.model.ChildrenSettingAlarmRsp;
import com.minonix.pudding.model.MorningCallReq;
import com.minonix.pudding.model.MorningCallRsp;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;

/**
 * Children's alarms (morning call, bedtime story) of the current master: fetching them, saving
 * and deleting one, and the history of what they played. Each screen passes the listener it
 * implements; requests are sent for the current master.
 */
public class ChildrenWakeUpModel {

    public static final String TAG = "ChildrenWakeUpModel";

    private OnMorningCallWakeUpListener morningCallListener;
    private OnChildrenAlarmListener alarmListener;
    private OnChildrenMusicHistoryListener historyListener;

    public ChildrenWakeUpModel(OnMorningCallWakeUpListener listener) {
        this.morningCallListener = listener;
    }

    public ChildrenWakeUpModel(OnChildrenAlarmListener listener) {
        this.alarmListener = listener;
    }

    public ChildrenWakeUpModel(OnChildrenMusicHistoryListener listener) {
        this.historyListener = listener;
    }

    public void getMorningCall(MorningCallReq req) {
        req.setMainctl(AccountUtil.getCurrentMasterId());
        ApiHelper.getInstance().getMorningCall(req, TAG, new Response.Listener<MorningCallRsp>() {
            @Override
            public void onResponse(MorningCallRsp response) {
                if (morningCallListener != null) {
                    morningCallListener.onMorningCallSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (morningCallListener != null) {
                    morningCallListener.onMorningCallFailed(error);
                }
            }
        });
    }

    public void settingChildrenAlarm(ChildrenSettingAlarmReq req) {
        req.setMainctl(AccountUtil.getCurrentMasterId());
        ApiHelper.getInstance().settingChildrenAlarm(req, TAG,
                new Response.Listener<ChildrenSettingAlarmRsp>() {
                    @Override
                    public void onResponse(ChildrenSettingAlarmRsp response) {
                        if (alarmListener != null) {
                            alarmListener.onSettingSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (alarmListener != null) {
                            alarmListener.onSettingFailed(error);
                        }
                    }
                });
    }

    public void deleteChildrenAlarm(ChildrenDeleteAlarmReq req) {
        req.setMainctl(AccountUtil.getCurrentMasterId());
        ApiHelper.getInstance().deleteChildrenAlarm(req, TAG, new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData response) {
                if (alarmListener != null) {
                    alarmListener.onDeleteSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (alarmListener != null) {
                    alarmListener.onDeleteFailed(error);
                }
            }
        });
    }

    public void getChildrenHistory(ChildrenMusicHistoryReq req) {
        req.setMainctl(AccountUtil.getCurrentMasterId());
        ApiHelper.getInstance().getChildrenHistory(req, TAG,
                new Response.Listener<ChildrenMusicHistoryRsp>() {
                    @Override
                    public void onResponse(ChildrenMusicHistoryRsp response) {
                        if (historyListener != null) {
                            historyListener.onSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (historyListener != null) {
                            historyListener.onFailed(error);
                        }
                    }
                });
    }

    public interface OnMorningCallWakeUpListener {
        void onMorningCallSuccess(MorningCallRsp response);

        void onMorningCallFailed(VolleyError error);
    }

    public interface OnChildrenAlarmListener {
        void onSettingSuccess(ChildrenSettingAlarmRsp response);

        void onSettingFailed(VolleyError error);

        void onDeleteSuccess();

        void onDeleteFailed(VolleyError error);
    }

    public interface OnChildrenMusicHistoryListener {
        void onSuccess(ChildrenMusicHistoryRsp response);

        void onFailed(VolleyError error);
    }
}
