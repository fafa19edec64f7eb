/*
 * Keeps the family-dynamics track settings on the current master record that AccountUtil holds,
 * and reads them back from it. It also sends a settings change to the API and passes the Volley
 * success or error on to the caller's CommonResponse listeners. A server refresh returns nothing
 * here: it only starts the app's network service.
 */
package com.minonix.pudding.dynamics.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsSettingReq;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsTrackEntity;
import com.minonix.pudding.dynamics.presenter.CommonResponse;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;

public class FamilyDynamicsSettingModelImpl implements IFamilyDynamicsSettingModel
{

    @Override
    public FamilyDynamicsTrackEntity getFamilyDynamicsTrackEntityCache()
    {
        MasterDetail masterDetail = AccountUtil.getCurrentMaster();
        // With no current master there is nothing cached, so null is returned instead of throwing.
        return null != masterDetail ? masterDetail.getFaceTrack() : null;
    }

    @Override
    public void getFamilyDynamicsTrackEntityFromServer()
    {
        IntentUtil.startNetworkService(GlobalApplication.mApp);
    }

    @Override
    public void setFamilyDynamicsTrackEntityCache(FamilyDynamicsTrackEntity entity)
    {
        MasterDetail masterDetail = AccountUtil.getCurrentMaster();
        if (null != masterDetail)
        {
            masterDetail.setFaceTrack(entity);
            // The changed master is handed back to AccountUtil so the new track settings are
            // stored with it. With no current master the entity is dropped silently.
            AccountUtil.setMasterDetail(masterDetail);
        }
    }

    @Override
    public void settingFamilyDynamics(FamilyDynamicsSettingReq req, String gScreenId,
                                      final CommonResponse.Listener<JuanRspData> listener,
                                      final CommonResponse.ErrorListener errorListener)
    {
        // Both callbacks are wrapped so callers depend only on the CommonResponse listener types.
        // Neither listener is null-checked, so both must be non-null.
        ApiHelper.getInstance().settingFamilyDynamics(req, gScreenId, new Response.Listener<JuanRspData>()
        {
            @Override
            public void onResponse(JuanRspData response)
            {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                errorListener.onErrorResponse(error);
            }
        });
    }
}
