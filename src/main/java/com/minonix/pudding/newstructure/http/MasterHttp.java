package com.minonix.pudding.newstructure.http;

import com.minonix.pudding.home.entity.MasterStatusRsp;
import com.minonix.pudding.newstructure.http.postmodel.UpdateMasterStatePostState;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 主控的接口
 */
public interface MasterHttp {

    /**
     * The current state of the robot, the same answer as ApiHelper's master status.
     */
    @POST("mainctrls/status")
    Call<MasterStatusRsp> updateMasterState(@Body UpdateMasterStatePostState postState);
}
