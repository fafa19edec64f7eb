package com.minonix.pudding.dynamics.model;

import com.minonix.pudding.dynamics.entity.FamilyDynamicsSettingReq;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsTrackEntity;
import com.minonix.pudding.dynamics.presenter.CommonResponse;
import com.minonix.pudding.model.data.JuanRspData;

/**
 * Family dynamics settings: the cached face-track/push state and the call that changes it.
 */
public interface IFamilyDynamicsSettingModel {

    FamilyDynamicsTrackEntity getFamilyDynamicsTrackEntityCache();

    void getFamilyDynamicsTrackEntityFromServer();

    void setFamilyDynamicsTrackEntityCache(FamilyDynamicsTrackEntity entity);

    void settingFamilyDynamics(FamilyDynamicsSettingReq req, String gScreenId,
            CommonResponse.Listener<JuanRspData> listener,
            CommonResponse.ErrorListener errorListener);
}
