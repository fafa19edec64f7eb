/*
 * Business logic behind the sample-story screen: it loads the demo story, then asks the server to
 * play or stop it and confirms the outcome by polling the master state. loadSampleData must run
 * first, because playRes and stopRes read the demo it stores. Both commands share playResCall with
 * readMasterState, and detach cancels the calls and clears that field to end polling. Every
 * request runs synchronously through execute(), so each method blocks its calling thread until the
 * request ends.
 */
package com.minonix.pudding.newstructure.view.interactivestory;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.home.entity.MasterStatusRsp;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.newstructure.ICommon;
import com.minonix.pudding.newstructure.helper.PDHelper;
import com.minonix.pudding.newstructure.http.InteractiveStoryHttp;
import com.minonix.pudding.newstructure.http.MasterHttp;
import com.minonix.pudding.newstructure.http.PlayHttp;
import com.minonix.pudding.newstructure.http.postmodel.PlayResourcePostModel;
import com.minonix.pudding.newstructure.http.postmodel.SampleStoryPostModel;
import com.minonix.pudding.newstructure.http.postmodel.UpdateMasterStatePostState;
import com.minonix.pudding.newstructure.http.resultmodel.BaseModel;
import com.minonix.pudding.newstructure.http.resultmodel.SampleStoryModel;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.util.Toaster;

import jc.sky.core.SKYBiz;

import retrofit2.Call;

import unnamed.ISampleStoryActivity;

class SampleStoryBiz extends SKYBiz<ISampleStoryActivity> implements ISampleStoryBiz {

    /**
     * In-flight requests, kept so that detach can cancel them.
     */
    Call<SampleStoryModel> sampleStoryCall;
    Call<BaseModel> playResCall;

    /**
     * Set only by a successful loadSampleData; getResId returns 0 until then.
     */
    SampleStoryModel.Data.DemoEntity demo;
    int categoryId;

    /**
     * Shows the loading dialog and fetches the demo story. A null body or any other failure throws
     * into the catch block, which shows the network error view.
     */
    @Override
    public void loadSampleData() {
        ui().showDialog();
        SampleStoryPostModel postModel = new SampleStoryPostModel();
        postModel.init();
        try {
            sampleStoryCall = http(InteractiveStoryHttp.class).getSampleStory(postModel);
            SampleStoryModel result = sampleStoryCall.execute().body();
            // A result code of 0 means success; any other code shows a toast and hides the dialog,
            // and the demo keeps its previous value.
            if (result.result == 0) {
                demo = result.data.demo;
                categoryId = biz(IInteractiveStoryListBiz.class).getCategoryId();
                ui().setData(result.data);
                // Chooses between the playing and stopped states from the player's current state,
                // so the button matches playback that was already running.
                if (PlayUtil.isPlaying(0, demo.id)) {
                    ui().successPlay();
                } else {
                    ui().successStop();
                }
            } else {
                Toaster.show(GlobalApplication.mApp.getString(R.string.interface_problem));
                ui().hideDialog();
            }
        } catch (Exception e) {
            // Only the error view is shown here, with no hideDialog call.
            ui().showErrorHttp();
        }
    }

    /**
     * Sends the play command for the demo story. A nonzero result hides the dialog without
     * polling; any exception also hides it, including the NullPointerException thrown when demo is
     * still unset.
     */
    @Override
    public void playRes() {
        ui().showDialog();
        try {
            PlayResourcePostModel postModel = new PlayResourcePostModel();
            postModel.initPlay(demo.cid, demo.id);
            playResCall = http(PlayHttp.class).playResource(postModel);
            BaseModel baseModel = playResCall.execute().body();
            if (baseModel.result != 0) {
                ui().hideDialog();
                return;
            }
            // 每隔3秒钟拉master状态，如果播放成功了，则代表更新成功了，如果超过30秒（10次）还没有更新出来，则播放失败了
            biz(ISampleStoryBiz.class).readMasterState();
        } catch (Exception e) {

            ui().hideDialog();
        }
    }

    /**
     * Same request as playRes, built with initStop; it reuses playResCall, so detach cancels
     * whichever command ran last.
     */
    @Override
    public void stopRes() {
        ui().showDialog();
        try {
            PlayResourcePostModel postModel = new PlayResourcePostModel();
            postModel.initStop(demo.cid, demo.id);
            playResCall = http(PlayHttp.class).playResource(postModel);

            BaseModel baseModel = playResCall.execute().body();
            if (baseModel.result != 0) {
                ui().hideDialog();
                return;
            }
            // 每隔3秒钟拉master状态，如果播放成功了，则代表更新成功了，如果超过30秒（10次）还没有更新出来，则播放失败了
            biz(ISampleStoryBiz.class).readMasterState();
        } catch (Exception e) {
            ui().hideDialog();
        }
    }


    /**
     * Polls the master state until the reported status settles on start, stop or pause. Any other
     * status, or a failed request, starts another pass.
     */
    @Override
    public void readMasterState() {
        boolean continueRead = true;
        int time = 0;
        while (continueRead) {
            time++;
            // The counter goes up before this check, so passes 1 to 10 each poll after a 3000 ms
            // sleep, and pass 11 gives up. The limit is 10 polls, about 30 seconds in total.
            if (time > 10) {
                ui().hideDialog();
                return;
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }

            // detach sets playResCall to null, so a screen closed during the sleep stops polling
            // here without touching the UI.
            if (playResCall == null) {
                return;
            }

            UpdateMasterStatePostState postState = new UpdateMasterStatePostState();
            postState.init();
            try {
                MasterStatusRsp model = http(MasterHttp.class).updateMasterState(postState).execute().body();
                PlayInfoData playInfoData = model.getData().getPlayinfo();

                // A missing playinfo ends polling at once and hides the dialog.
                if (playInfoData == null) {
                    ui().hideDialog();
                    continueRead = false;
                } else {
                    String status = playInfoData.getStatus();
                    // "start" caches the play info and switches the UI to playing; the comparison
                    // ignores case, so "START" also matches.
                    if ("start".equalsIgnoreCase(status)) {
                        try {
                            PDHelper.common(ICommon.class).cacheSuccessPlay(playInfoData);
                            ui().successPlay();
                            return;
                        } catch (Exception e) {
                            continueRead = false;
                        }
                    } else if ("stop".equalsIgnoreCase(status) || "pause".equalsIgnoreCase(status)) {
                        try {
                            PDHelper.common(ICommon.class).cacheSuccessStop(playInfoData);
                            ui().successStop();
                            return;
                        } catch (Exception e) {
                            continueRead = false;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    }


    /**
     * Returns the demo id, or 0 before any demo has loaded.
     */
    @Override
    public int getResId() {
        return demo == null ? 0 : demo.id;
    }

    /**
     * Runs the parent detach first, then cancels any in-flight requests.
     */
    @Override
    public void detach() {
        super.detach();
        if (sampleStoryCall != null) {
            sampleStoryCall.cancel();
        }
        if (playResCall != null) {
            playResCall.cancel();
            // Clearing this field, not just cancelling the call, is what ends a readMasterState
            // loop that is still running.
            playResCall = null;
        }
    }
}
