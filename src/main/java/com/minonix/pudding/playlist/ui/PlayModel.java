/*
 * Sends play-list, play, stop and master-status requests through ApiHelper and reports the results
 * to two optional callbacks. After each play or stop reply it schedules a status poll 3 seconds
 * later on the main thread. That poll updates the PlayUtil playing and stopped caches and calls
 * onStatusPlay, onStatusStop or onStatusFailed. A "readying" status keeps re-polling while
 * retryCount stays below 10. Paging state lives in pageIndex, and clear() removes a queued poll
 * and drops both callbacks.
 */
package com.minonix.pudding.playlist.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.home.entity.GetPlayListReq;
import com.minonix.pudding.home.entity.MasterStatusRsp;
import com.minonix.pudding.home.entity.PlayInfoContent;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.home.entity.PlayInfoExtras;
import com.minonix.pudding.home.entity.PlayListResp;
import com.minonix.pudding.home.entity.PlayResourceData;
import com.minonix.pudding.home.entity.PlayResourceEntity;
import com.minonix.pudding.home.entity.PlayResourceReq;
import com.minonix.pudding.home.entity.StopResourceReq;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public class PlayModel {

    /**
     * Reported to onPlayFailed or onStopFailed when no item is given.
     */
    public static final int DEFAULT_ERROR_CODE = -1;
    /**
     * One counter for the whole instance, not one per category passed to loadMore.
     */
    private int pageIndex;

    /**
     * 广播类型为更新主控的状态
     */
    public static final String ACTION_BORADCAST_MASTER_STATUS = "ACTION_BORADCAST_MASTER_STATUS";

    /**
     * Either callback may be null, depending on the constructor; each call site checks before
     * using it.
     */
    private OnPlayListInterface playListCallback;
    private OnPlayInterface playCallback;

    // 刷新主控状态的次数，达到10次后不再刷新
    private int retryCount = 1;
    /** 延时刷新主控状态用 **/
    private Handler statusHandler = new Handler(Looper.getMainLooper()) {
        // Runs the poll on the main thread, whatever thread scheduled it.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                refreshMasterStatus();
            }
        };
    };

    public PlayModel(OnPlayListInterface callback) {
        playListCallback = callback;
    }

    public PlayModel(OnPlayInterface callback) {
        playCallback = callback;
    }

    public PlayModel(OnPlayListInterface callback1, OnPlayInterface callback2) {
        playListCallback = callback1;
        playCallback = callback2;
    }

    /**
     * Requests the next page for the category. On success, each returned resource becomes a "leaf"
     * item whose pid is the category id and whose url is the resource content.
     */
    public void loadMore(final HomePageCenterData data) {
        if (data == null) {
            return;
        }
        GetPlayListReq req = new GetPlayListReq();
        req.setMainctl(AccountUtil.getCurrentMasterId());
        req.setCid(data.getId());
        req.setName(data.getTitle());
        // pageIndex starts at 0 and is pre-incremented, so the first request asks for page 1. It
        // is never reset, and a page whose request failed is asked for again by the next call.
        req.setPage(++pageIndex);
        ApiHelper.getInstance().getPlayList(req, new Response.Listener<PlayListResp>() {

            @Override
            public void onResponse(PlayListResp resp) {
                if (resp == null) {
                    return;
                }
                PlayResourceData playData = resp.getData();
                if (playData == null) {
                    return;
                }
                List<PlayResourceEntity> resourcelist = playData.getList();
                List<HomePageCenterData> temps = new ArrayList<HomePageCenterData>();
                for (PlayResourceEntity ent : resourcelist) {
                    HomePageCenterData hdata = new HomePageCenterData();
                    hdata.setId(ent.getId());
                    hdata.setPid(data.getId());
                    hdata.setTitle(ent.getName());
                    hdata.setAct("leaf");
                    hdata.setUrl(ent.getContent());
                    temps.add(hdata);
                }
                // After clear(), the reply is dropped before the category is touched.
                if (playListCallback == null) {
                    return;
                }
                // The category's children are replaced by this page alone; the callback then gets
                // the total count, the page, and whether more pages remain.
                data.setChilds(temps);
                playListCallback.onTotalCount(playData.getCount());
                playListCallback.onPlayListResult(data);
                // Example: with 3 pages, the reply to the third request leaves pageIndex at 3, so
                // onMore(false) is sent.
                if (pageIndex >= playData.getPages()) {
                    playListCallback.onMore(false);
                } else {
                    playListCallback.onMore(true);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pageIndex--;
                // The failure toast names the category title.
                Toaster.show(VolleyErrorHelper.getMessage(GlobalApplication.mApp, error,
                        GlobalApplication.mApp.getString(R.string.get_failed, data.getTitle())));
            }
        });
    }

    public void playCollectionedResource(final HomePageCenterData data, final boolean showOpenBabyDialog){
        // Each entry point forwards an act code to the three-argument playResource: 8 here, 0 for
        // the plain calls and 2 for playNextRource.
        final int act = 8;
        playResource(data, act, showOpenBabyDialog);
    }

    public void playResource(final HomePageCenterData data) {
        // Defaults showOpenBabyDialog to true.
        playResource(data, true);
    }

    public void playResource(final HomePageCenterData data, final boolean showOpenBabyDialog) {
        playResource(data,0, showOpenBabyDialog);
    }

    public void playResource(final HomePageCenterData data, final int act,final boolean showOpenBabyDialog) {
        // A null item fails at once with DEFAULT_ERROR_CODE. Otherwise the request carries the
        // master id, the category (pid) and the resource id; src is set only when non-empty, and
        // setVideoType is called only when showOpenBabyDialog is true.
        if (data == null) {
            if (playCallback != null) {
                playCallback.onPlayFailed(DEFAULT_ERROR_CODE);
            }
            return;
        }
        PlayResourceReq req = new PlayResourceReq();
        req.setMainctl(AccountUtil.getCurrentMasterId());
        req.setCategoryId(data.getPid());
        req.setResId(data.getId());
        req.setAct(act);
        if (!TextUtils.isEmpty(data.getSrc())) {
            req.setSrc(data.getSrc());
        }
        if(showOpenBabyDialog){
            req.setVideoType();
        }
        ApiHelper.getInstance().playResource(req, new Response.Listener<JuanRspData>() {

            @Override
            public void onResponse(JuanRspData response) {
                if (playCallback != null) {
                    playCallback.onPlaySuccess();
                }
                // Success and failure both schedule a status poll, because only the poll updates
                // the playing and stopped caches and fires the onStatus callbacks.
                refreshMasterStatusDelaly();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error tip uses the same act code as the request.
                VolleyErrorHelper.errorTip(act, error, GlobalApplication.mApp.getString(R.string.play_time_out_error_tip));
                if (playCallback != null) {
                    playCallback.onPlayFailed(VolleyErrorHelper.getErrorCode(error));
                }
                refreshMasterStatusDelaly();
            }
        });
    }

    public void playNextRource(final HomePageCenterData data, final boolean showOpenBabyDialog) {
        playResource(data,2, showOpenBabyDialog);
    }

    public void stopResource(HomePageCenterData data) {
        // A stop needs only the master id and the resource id; a null item fails at once with
        // DEFAULT_ERROR_CODE.
        if (data == null) {
            if (playCallback != null) {
                playCallback.onStopFailed(DEFAULT_ERROR_CODE);
            }
            return;
        }
        StopResourceReq req = new StopResourceReq();
        req.setMainctl(AccountUtil.getCurrentMasterId());
        req.setResId(data.getId());
        ApiHelper.getInstance().stopResource(req, new Response.Listener<JuanRspData>() {

            @Override
            public void onResponse(JuanRspData response) {
                if (playCallback != null) {
                    playCallback.onStopSuccess();
                }
                refreshMasterStatusDelaly();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.show(VolleyErrorHelper.getMessage(GlobalApplication.mApp, error,
                        GlobalApplication.mApp.getString(R.string.stop_play_failed)));
                if (playCallback != null) {
                    playCallback.onStopFailed(VolleyErrorHelper.getErrorCode(error));
                }
                refreshMasterStatusDelaly();
            }
        });
    }

    public void refreshMasterStatus() {
        // Dispatches on the reported status, ignoring case. "start" and "stop"/"pause" update the
        // caches and reset the retry count, and "readying" schedules another poll. Any other
        // status, missing data or a network error reports failure.
        String id = AccountUtil.getCurrentMasterId();
        JuanReqData req = new JuanReqData();
        req.setMainctl(id);
        ApiHelper.getInstance().getMasterStatus(req, new Response.Listener<MasterStatusRsp>() {

            @Override
            public void onResponse(MasterStatusRsp response) {
                if (response != null && response.getData() != null) {
                    PlayInfoData info = response.getData().getPlayinfo();
                    if (info != null) {
                        String status = info.getStatus();
                        Log.i(PlayModel.class.getSimpleName(), "status = " + status);
                        if ("start".equalsIgnoreCase(status)) {
                            handleStartStatus(info);
                            resetRetryCount();
                        } else if ("stop".equalsIgnoreCase(status)
                                || "pause".equalsIgnoreCase(status)) {
                            handleStopStatus(info);
                            resetRetryCount();
                        } else if ("readying".equalsIgnoreCase(status)) {
                            // The limit is checked before counting. Starting from 1, nine readying
                            // replies each schedule a poll and raise the count to 10, and the
                            // tenth consecutive one fails instead of polling again.
                            refreshMasterStatusDelaly();
                            increaseRetryCount();
                        } else {
                            notifyStatusFailed();
                        }
                    } else {
                        notifyStatusFailed();
                    }
                } else {
                    notifyStatusFailed();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.show(VolleyErrorHelper.getMessage(GlobalApplication.mApp, error, ""));
                notifyStatusFailed();
            }
        });
    }

    private void increaseRetryCount() {
        retryCount++;
    }

    private void resetRetryCount() {
        retryCount = 1;
    }

    /**
     * Resets the count each time, so the next sequence of polls starts fresh.
     */
    private void notifyStatusFailed() {
        if (playCallback != null) {
            playCallback.onStatusFailed();
        }
        resetRetryCount();
    }

    public void refreshMasterStatusDelaly() {
        refreshMasterStatusDelaly(3000);
    }

    public void refreshMasterStatusDelaly(int delay) {
        // Removes any queued poll first, so at most one is pending and repeated calls restart the
        // delay. Once retryCount reaches 10 it reports failure and shows the unknown-status toast
        // instead.
        if (retryCount < 10) {
            removeStatusMessages();
            statusHandler.sendEmptyMessageDelayed(0, delay);
        } else {
            notifyStatusFailed();
            Toaster.show(GlobalApplication.mApp.getString(R.string.unknow_master_status));
        }
    }

    public void clear() {
        // Called from the owner's teardown. Replies that arrive afterwards find null callbacks and
        // skip notifying.
        removeStatusMessages();
        playListCallback = null;
        playCallback = null;
    }

    private void removeStatusMessages() {
        if (statusHandler.hasMessages(0)) {
            statusHandler.removeMessages(0);
        }
    }

    private void handleStartStatus(PlayInfoData info) {
        // Clears the stopped cache, then records the master's play type, the playing id built from
        // category and resource id, and the content title before notifying. With extras but no
        // content, only the stopped cache is cleared and no callback fires; without extras,
        // failure is reported.
        PlayUtil.setStopedCache("");
        PlayInfoExtras extras = info.getExtras();
        if (extras != null) {
            PlayInfoContent content = extras.getContent();
            if (content != null) {
                int categoryId = content.getCatid();
                int resource = content.getId();
                PlayUtil.setMasterPlay(info.getType());
                PlayUtil.setPlayingCache(PlayUtil.getPlayingOnlyId(categoryId, resource));
                PlayUtil.setPlayingContentCache(content.getTitle());
                if (playCallback != null) {
                    playCallback.onStatusPlay(info);
                }
            }
        } else {
            notifyStatusFailed();
        }
    }

    private void handleStopStatus(PlayInfoData info) {
        // Mirrors the start case: it clears the playing cache and records the stopped id instead.
        PlayUtil.setPlayingCache("");
        PlayInfoExtras extras = info.getExtras();
        if (extras != null) {
            PlayInfoContent content = extras.getContent();
            if (content != null) {
                int categoryId = content.getCatid();
                int resource = content.getId();
                PlayUtil.setStopedCache(PlayUtil.getStopedOnlyId(categoryId, resource));
                if (playCallback != null) {
                    playCallback.onStatusStop(info);
                }
            }
        } else {
            notifyStatusFailed();
        }
    }

    /**
     * Called once per loaded page, in the order onTotalCount, onPlayListResult, onMore.
     */
    public interface OnPlayListInterface {

        public void onPlayListResult(HomePageCenterData data);

        public void onTotalCount(int totalCount);

        public void onMore(boolean more);

    }

    /**
     * Play and stop replies only acknowledge the request; the onStatus methods report the state
     * found by the later poll.
     */
    public interface OnPlayInterface {

        public void onPlaySuccess();

        public void onPlayFailed(int errorCode);

        public void onStopSuccess();

        public void onStopFailed(int errorCode);

        public void onStatusPlay(PlayInfoData info);

        public void onStatusStop(PlayInfoData info);

        public void onStatusFailed();
    }

}
