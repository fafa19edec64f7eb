package com.minonix.pudding.newstructure.http;

import com.minonix.pudding.newstructure.http.postmodel.PlayResourcePostModel;
import com.minonix.pudding.newstructure.http.resultmodel.BaseModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 播放的接口
 */
public interface PlayHttp {

    /**
     * Plays or stops a resource on the robot, as the act of the post model says.
     */
    @POST("resource/play")
    Call<BaseModel> playResource(@Body PlayResourcePostModel postModel);
}
