/*
 * Loads one category's stories page by page and tells the list view what to show. loadStory
 * fetches the page at currentPage, appends the shared loadMoreModel footer and passes the whole
 * list to setItems. loadMoreStory fetches the next page, which the view inserts before that
 * footer. The footer's type tracks paging: 1 means more pages, 2 means none, 3 means the last
 * load-more failed. Requests use blocking execute calls and keep the latest call in storyCall so
 * detach can cancel it. readMasterState polls the master's play state after a push.
 */
package com.minonix.pudding.newstructure.view.interactivestory;

import android.os.Bundle;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.home.entity.MasterStatusRsp;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.newstructure.ICommon;
import com.minonix.pudding.newstructure.helper.PDHelper;
import com.minonix.pudding.newstructure.http.InteractiveStoryHttp;
import com.minonix.pudding.newstructure.http.MasterHttp;
import com.minonix.pudding.newstructure.http.postmodel.StoryPostModel;
import com.minonix.pudding.newstructure.http.postmodel.UpdateMasterStatePostState;
import com.minonix.pudding.newstructure.http.resultmodel.InteractiveStoryModel;
import com.minonix.pudding.newstructure.view.interactivestory.model.StoryLoadMoreModel;
import com.minonix.pudding.util.Toaster;

import jc.sky.core.SKYBiz;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.IInteractiveStoryListView;

/**
 * description:互动故事
 */
class InteractiveStoryListBiz extends SKYBiz<IInteractiveStoryListView> implements IInteractiveStoryListBiz {


    /**
     * Holds only the most recent list request, so detach cancels that one and not earlier ones.
     */
    Call<InteractiveStoryModel> storyCall;
    /**
     * The last page that loaded successfully. Only loadMoreStory advances it, and loadStory
     * requests whatever page it holds.
     */
    int currentPage = 1;
    int totalPages = 0;
    /**
     * A single footer object is reused and appended to each fresh list. Its type is read by
     * loadMoreStory to decide whether to fetch.
     */
    StoryLoadMoreModel loadMoreModel = new StoryLoadMoreModel();

    int categoryId;
    String title;


    /**
     * 初始化Bundle
     */
    @Override
    public void initBundle(Bundle mbundle) {
        // Without a bundle the user gets a toast, and categoryId stays 0 while title stays null.
        if (mbundle == null) {
            Toaster.show(GlobalApplication.mApp.getString(R.string.params_error));
            return;
        }
        categoryId = mbundle.getInt("key_id");
        title = mbundle.getString("key_title");
    }

    @Override
    public void loadStory() {

        try {
            ui().openLoadng();
            StoryPostModel storyPostModel = new StoryPostModel();
            storyPostModel.init(categoryId, currentPage);
            storyCall = http(InteractiveStoryHttp.class).getStoryList(storyPostModel);
            Response<InteractiveStoryModel> response = storyCall.execute();
            InteractiveStoryModel body = response.body();

            // An empty page marks the footer as finished but passes nothing to the view, so rows
            // already shown stay in place. A null body or data throws into the catch below and
            // shows the error panel.
            if (body.data.list.size() < 1) {
                loadMoreModel.type = 2;
                ui().closeLoadng();
                return;
            }

            totalPages = body.data.pages;

            // For example, with 3 pages and currentPage 1 the footer becomes type 1. With a single
            // page it becomes 2.
            if (totalPages  > currentPage) {
                loadMoreModel.type = 1;
            } else {
                loadMoreModel.type = 2;
            }
            body.data.list.add(loadMoreModel);
            ui().setItems(body.data.list);
            ui().closeLoadng();
        } catch (Exception e) {
            ui().closeLoadng();
            ui().httpError();
        }
    }

    @Override
    public void loadMoreStory() {

        // Only type 2 stops paging. Type 3, set after a failure, still lets the next scroll to the
        // bottom retry.
        if (loadMoreModel.type == 2) {
            return;
        }

        int pageNum = currentPage + 1;
        StoryPostModel storyPostModel = new StoryPostModel();
        storyPostModel.init(categoryId, pageNum);
        try {
            storyCall = http(InteractiveStoryHttp.class).getStoryList(storyPostModel);
            Response<InteractiveStoryModel> response = storyCall.execute();
            InteractiveStoryModel body = response.body();

            // For example, with currentPage 2 and 3 pages, pageNum is 3. Since 3 > 3 is false, the
            // footer becomes 2 and no further pages are requested.
            totalPages = body.data.pages;

            if (totalPages > pageNum) {
                loadMoreModel.type = 1;
            } else {
                loadMoreModel.type = 2;
            }
            // currentPage moves only after a response is parsed, so a failed page number is
            // requested again on retry.
            currentPage = pageNum;
            ui().addItems(body.data.list);
        } catch (Exception e) {
            // On failure the page count is left alone and only the footer is redrawn, so the view
            // can show the error state in place.
            loadMoreModel.type = 3;
            ui().updateLastItem();
        }

    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void detach() {
        super.detach();
        if (storyCall != null) {
            storyCall.cancel();
        }
    }

    @Override
    public void readMasterState() {

        // Polls the master state at most 10 times, sleeping 3 seconds before each try, so it can
        // run for about 30 seconds. Polling stops early once the state is start, stop or pause. An
        // interrupted sleep is ignored.
        boolean isPoolState = true;
        int pool_count = 0;

        while (isPoolState) {
            // The counter is raised before the check, so attempts 1 to 10 run and the eleventh
            // pass returns.
            if (++pool_count > 10) {
                return;
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            final UpdateMasterStatePostState updateMasterStatePostState = new UpdateMasterStatePostState();
            updateMasterStatePostState.init();

            try {
                MasterHttp masterHttp = http(MasterHttp.class);
                MasterStatusRsp response = masterHttp.updateMasterState(updateMasterStatePostState).execute().body();
                PlayInfoData playInfoData = response.getData().getPlayinfo();

                // A response without play info neither stops polling nor refreshes the view, so
                // the next attempt follows.
                if (playInfoData == null) {
                    continue;
                }
                String state = playInfoData.getStatus();

                // polling ends once caching is attempted, even if it fails
                //播放状态
                if ("start".equalsIgnoreCase(state)) {
                    isPoolState = false;
                    ICommon common = PDHelper.common(ICommon.class);
                    common.cacheSuccessPlay(playInfoData);
                    //停止状态
                } else if ("stop".equalsIgnoreCase(state) ||
                        "pause".equalsIgnoreCase(state)) {
                    isPoolState = false;
                    ICommon common = PDHelper.common(ICommon.class);
                    common.cacheSuccessStop(playInfoData);
                }

                // The view is refreshed after every response that carries play info, including
                // states other than start, stop and pause, which keep the loop going. Any
                // exception skips the refresh and the loop tries again.
                ui().updateData();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void updatePlayState() {
        ui().updateData();
    }
}
