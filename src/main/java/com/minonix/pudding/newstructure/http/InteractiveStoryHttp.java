package com.minonix.pudding.newstructure.http;

import com.minonix.pudding.newstructure.http.postmodel.SampleStoryPostModel;
import com.minonix.pudding.newstructure.http.postmodel.StoryPostModel;
import com.minonix.pudding.newstructure.http.resultmodel.InteractiveStoryModel;
import com.minonix.pudding.newstructure.http.resultmodel.SampleStoryModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 互动故事的接口
 */
public interface InteractiveStoryHttp {

    /**
     * One page of the interactive stories of a category.
     */
    @POST("story/list")
    Call<InteractiveStoryModel> getStoryList(@Body StoryPostModel postModel);

    /**
     * The sample story with its questions and answers.
     */
    @POST("story/sample")
    Call<SampleStoryModel> getSampleStory(@Body SampleStoryPostModel postModel);
}
