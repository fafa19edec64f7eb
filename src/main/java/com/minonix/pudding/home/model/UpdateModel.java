package com.minonix.pudding.home.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.model.GetMasterMaxVersionRsp;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.update.entity.CheckUpdateRsp;
import com.minonix.pudding.update.entity.UpdateReqBaseData;
import com.minonix.pudding.util.AccountUtil;

/**
 * Update checks: the app's newest version, the current master's newest software, and the command
 * that makes the master update now. Every result goes to the listener.
 */
public class UpdateModel {

    public static final String TAG = "UpdateModel";

    private OnUpdateListener listener;

    public UpdateModel(OnUpdateListener listener) {
        this.listener = listener;
    }

    public void checkAppVersion() {
        ApiHelper.getInstance().checkAppVersion(new UpdateReqBaseData(), TAG,
                new Response.Listener<CheckUpdateRsp>() {
                    @Override
                    public void onResponse(CheckUpdateRsp response) {
                        listener.onCheckAppSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onCheckAppFailed(error);
                    }
                });
    }

    public void getMasterMaxVersion() {
        JuanReqData req = new JuanReqData();
        req.setMainctl(AccountUtil.getCurrentMasterId());
        ApiHelper.getInstance().getMasterMaxVersion(req, TAG,
                new Response.Listener<GetMasterMaxVersionRsp>() {
                    @Override
                    public void onResponse(GetMasterMaxVersionRsp response) {
                        listener.onCheckMasterMaxVersionSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onCheckMasterMaxVersionFailed(error);
                    }
                });
    }

    public void forceUpdateMaxVersion() {
        JuanReqData req = new JuanReqData();
        req.setMainctl(AccountUtil.getCurrentMasterId());
        ApiHelper.getInstance().forceUpdateMaster(req, TAG,
                new Response.Listener<JuanRspData>() {
                    @Override
                    public void onResponse(JuanRspData response) {
                        listener.onForceUpdateMasterSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onForceUpdateMasterFailed(error);
                    }
                });
    }

    public interface OnUpdateListener {
        void onCheckAppSuccess(CheckUpdateRsp result);

        void onCheckAppFailed(VolleyError error);

        void onCheckMasterMaxVersionSuccess(GetMasterMaxVersionRsp data);

        void onCheckMasterMaxVersionFailed(VolleyError error);

        void onForceUpdateMasterSuccess(JuanRspData data);

        void onForceUpdateMasterFailed(VolleyError error);
    }
}
