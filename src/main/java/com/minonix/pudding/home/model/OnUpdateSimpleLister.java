/*
 * A do-nothing implementation of UpdateModel.OnUpdateListener: every app-update, master
 * max-version and forced master update callback has an empty body, so a caller can subclass it and
 * override only the callbacks it needs.
 */
package com.minonix.pudding.home.model;

import com.android.volley.VolleyError;
import com.minonix.pudding.model.GetMasterMaxVersionRsp;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.update.entity.CheckUpdateRsp;

public class OnUpdateSimpleLister implements UpdateModel.OnUpdateListener {

    @Override
    public void onCheckAppSuccess(final CheckUpdateRsp result) {

    }

    @Override
    public void onCheckAppFailed(final VolleyError error) {

    }

    @Override
    public void onCheckMasterMaxVersionSuccess(final GetMasterMaxVersionRsp data) {

    }

    @Override
    public void onCheckMasterMaxVersionFailed(final VolleyError error) {

    }

    @Override
    public void onForceUpdateMasterSuccess(final JuanRspData data) {

    }

    @Override
    public void onForceUpdateMasterFailed(final VolleyError error) {

    }
}
