package com.minonix.pudding.dynamics.presenter;

import com.minonix.pudding.dynamics.entity.FamilyDynamicsSettingReq;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsTrackEntity;
import com.minonix.pudding.dynamics.model.FamilyDynamicsSettingModelImpl;
import com.minonix.pudding.dynamics.model.IFamilyDynamicsSettingModel;
import com.minonix.pudding.dynamics.ui.IFamilyDynamicsSettingView;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.util.AccountUtil;

/**
 * Sends a family dynamics setting of the current master (type "ft" face tracking, "ap" push to
 * the app; status "1" on, "0" off) and reports progress and result to the view.
 */
public class FamilyDynamicsSettingPresenter {

    public static final String TAG = "FamilyDynamicsSettingPresenter";

    private IFamilyDynamicsSettingView view;
    private IFamilyDynamicsSettingModel model;

    public FamilyDynamicsSettingPresenter(IFamilyDynamicsSettingView view) {
        this.view = view;
        this.model = new FamilyDynamicsSettingModelImpl();
    }

    public void getFamilyDynamicsTrackEntityFromServer() {
        model.getFamilyDynamicsTrackEntityFromServer();
    }

    public FamilyDynamicsTrackEntity getFamilyDynamicsTrackEntityCache() {
        return model.getFamilyDynamicsTrackEntityCache();
    }

    public void setFamilyDynamicsTrackEntityCache(FamilyDynamicsTrackEntity entity) {
        model.setFamilyDynamicsTrackEntityCache(entity);
    }

    public void setFamilyDynamicsState(final String status, final String type) {
        view.showProgressView(status, type);
        FamilyDynamicsSettingReq req = new FamilyDynamicsSettingReq();
        req.setMainctl(AccountUtil.getCurrentMasterId());
        req.setStatus(status);
        req.setType(type);
        model.settingFamilyDynamics(req, TAG, new CommonResponse.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData response) {
                view.hideProgressView();
                view.onSetFamilyDynamicsSuccess(status, type);
            }
        }, new CommonResponse.ErrorListener() {
            @Override
            public void onErrorResponse(Object error) {
                view.hideProgressView();
                view.onSetFamilyDynamicsFailed(error);
            }
        });
    }
}
