/*
 * Drives the home page status banner as a small state machine over the master device's status. A
 * lazily created singleton holds four inner state objects keyed 0 to 3 (offline, playing, new
 * message, idle), one shared StateListData, and the activity and listener given to init. Each
 * state's onEnterState first stores the incoming data, then either shows itself through
 * OnStateUpdateListener or hands the same data to the matching state through switchState. Routing
 * tests online, then playing, then new message, then pause. refreshMasterStatus fetches fresh
 * status over the network and feeds it into a state, and onClick on a state opens the screen that
 * matches the shown data using the activity stored by init.
 */
package com.minonix.pudding.home.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.activity.MorningCallActivity;
import com.minonix.pudding.activity.NightCallActivity;
import com.minonix.pudding.home.entity.MasterStatusData;
import com.minonix.pudding.home.entity.MasterStatusRsp;
import com.minonix.pudding.home.entity.PlayInfoContent;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.home.entity.PlayInfoExtras;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.home.model.StateListData;
import com.minonix.pudding.home.model.StateResult;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.BitmapUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SharedPreferencesUtil;

import java.util.HashMap;

public class HomePageStateManager {
    public static final String TAG = "HomePageStateManager";
    /**
     * Zero-length array used only as the monitor for the synchronized block in getInstance.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Volatile flag read outside the lock; instance is written before this is set to true, so a
     * thread that reads true also sees the constructed instance.
     */
    private static volatile boolean initialized;
    private static HomePageStateManager instance;
    /**
     * Set by init and used as the launch context by the onClick handlers that open a screen.
     */
    private Activity activity;
    /**
     * Receives each StateResult a state shows; when null, states still route but show nothing, and
     * PlayingState also skips its cache writes.
     */
    private OnStateUpdateListener updateListener;
    /**
     * Last state chosen by switchState; a state entered directly by refreshMasterStatus does not
     * change this unless it routes onward.
     */
    private HomePageState currentState;

    public interface OnStateUpdateListener {
        void onStateUpdate(StateResult stateData);
    }

    /**
     * Status data shared by all states; the base onEnterState replaces it on every entry, so it
     * holds whatever was last entered.
     */
    private StateListData stateListData = new StateListData();

    /**
     * Keys match the number each state passes to its HomePageState constructor, so getState of a
     * mapped state equals its key.
     */
    private HashMap<Integer, HomePageState> stateMap = new HashMap<>();

    private HomePageStateManager() {
        stateMap.put(0, new OfflineState());
        stateMap.put(1, new PlayingState());
        stateMap.put(2, new NewMsgState());
        stateMap.put(3, new IdleState());
    }

    /**
     * Double-checked creation: the unlocked fast path returns once initialized is set, and the
     * second check inside the lock stops two racing threads from each building an instance.
     */
    public static HomePageStateManager getInstance() {
        if (initialized) {
            return instance;
        }
        synchronized (lock) {
            if (initialized == true) {
                return instance;
            }
            instance = new HomePageStateManager();
            initialized = true;
            return instance;
        }
    }

    /**
     * Stores the activity and listener, then enters IdleState with the current list data, an empty
     * StateListData on first use; IdleState routes it on to whichever state fits.
     */
    public void init(Activity act, OnStateUpdateListener updateListener) {
        activity = act;
        this.updateListener = updateListener;
        switchState(3, stateListData);
    }

    public HomePageState getCurrentHomePageState() {
        return currentState;
    }

    public void setOnStateUpdateListener(OnStateUpdateListener updateListener) {
        this.updateListener = updateListener;

    }

    /**
     * currentState is set before entering, so when the entered state routes onward the nested call
     * overwrites it and the last state wins. For example, online data with playing false and new
     * message true entered at IdleState calls switchState(2), leaving NewMsgState current and
     * showing the message banner. Only keys 0 to 3 are mapped; any other key makes get return null
     * and the call throws NullPointerException.
     */
    private void switchState(int state, Object obj) {
        currentState = stateMap.get(state);
        currentState.onEnterState(obj);
    }

    public StateListData getCurrentStateListData() {
        return stateListData;
    }

    /**
     * Returns true only when playinfo, its extras and their content are all present and the
     * content is marked favorite; any missing link gives false.
     */
    public boolean isCollection() {
        PlayInfoData playinfo = stateListData.getPlayinfo();
        if (playinfo != null) {
            PlayInfoExtras extras = playinfo.getExtras();
            if (null != extras) {
                PlayInfoContent content = extras.getContent();
                if (null != content) {
                    if (content.isFarorite()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isChildrenMorning() {
        PlayInfoContent currentContent = getCurrentContent();
        return currentContent != null && currentContent.isChildrenMorning();
    }

    public boolean isChildrenHistory() {
        PlayInfoContent currentContent = getCurrentContent();
        return currentContent != null && currentContent.isChildrenHistory();
    }

    public boolean isChildrenNight() {
        PlayInfoContent currentContent = getCurrentContent();
        return currentContent != null && currentContent.isChildrenNight();
    }

    /**
     * Same walk as isCollection but returns the content itself, or null if playinfo or extras is
     * absent; the isChildren checks treat null as false.
     */
    private PlayInfoContent getCurrentContent() {
        PlayInfoContent content = null;
        PlayInfoData playinfo = stateListData.getPlayinfo();
        if (playinfo != null) {
            PlayInfoExtras extras = playinfo.getExtras();
            if (null != extras) {
                content = extras.getContent();
            }
        }
        return content;
    }

    /**
     * Fetches the master's status and feeds it to the given state, not through switchState. That
     * state then forwards on its own, so the four states must keep the same routing order. On an
     * error the state is entered again with the old list data, so the caches match what is shown.
     */
    public void refreshMasterStatus(final HomePageState state) {
        String currentMasterId = AccountUtil.getCurrentMasterId();

        JuanReqData reqData = new JuanReqData();
        reqData.setMainctl(currentMasterId);
        // The request is asynchronous; exactly one of the two listeners below runs later, so the
        // state is entered after this method has returned.
        ApiHelper.getInstance().getMasterStatus(reqData, new Response.Listener<MasterStatusRsp>() {
                    @Override
                    public void onResponse(MasterStatusRsp masterStatusRsp) {
                        handleMasterStatus(masterStatusRsp);
                    }

                    private void handleMasterStatus(MasterStatusRsp masterStatusRsp) {
                        if (masterStatusRsp != null) {
                            MasterStatusData masterStatusData = masterStatusRsp.getData();
                            // Builds a fresh list object rather than editing the shared one; the
                            // base onEnterState of the target state then makes it the shared data.
                            StateListData listData = new StateListData();
                            listData.setOnline(masterStatusData.isOnline());
                            listData.setPlayinfo(masterStatusData.getPlayinfo());
                            listData.setMsginfo(masterStatusData.getMsginfo());
                            state.onEnterState(listData);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        state.onEnterState(stateListData);
                    }
                }

        );

    }

    /**
     * Non-static inner class, so each state reads and writes the manager's fields and calls
     * switchState directly.
     */
    public abstract class HomePageState {
        private final int state;

        public HomePageState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        /**
         * Any obj that is not a StateListData, null included, resets the shared data to a new
         * empty StateListData; subclasses call this first and then route on the stored data.
         */
        public void onEnterState(Object obj) {
            MLog.logi(TAG, "HomePageState onEnterState obj:" + obj);
            if (obj != null && obj instanceof StateListData) {
                stateListData = (StateListData) obj;
            } else {
                stateListData = new StateListData();
            }
        }

        public void onClick(){}

        /**
         * Clears the playing cache before the refresh, so it stays empty until the refresh ends
         * and a state fills it again.
         */
        public void onPushIncoming() {
            MLog.logi(TAG, "HomePageState onPushIncoming...");
            PlayUtil.setPlayingCache("");
            // Passes currentState so the fresh status enters the state now shown, which routes
            // onward itself if the master's status has changed.
            refreshMasterStatus(currentState);

        }

        public void onLeave() {
        }
    }

    /**
     * Shows both the playing and the paused banner; the other states send paused data here as well
     * as playing data.
     */
    class PlayingState extends HomePageState {
        public PlayingState() {
            super(1);
        }

        @Override
        public void onEnterState(Object obj) {
            super.onEnterState(obj);
            MLog.logi(TAG, "PlayingState onEnterState mStateListData:" + stateListData);
            if (null == stateListData) {
                return;
            }

            // Same routing order as the other states: offline first, then playing, then new
            // message, then pause, with idle as the fallback.
            if (!stateListData.isOnline()) {
                switchState(0, stateListData);
            } else {
                if (stateListData.isPlaying()) {
                    if (updateListener != null) {
                        PlayInfoData playinfo = stateListData.getPlayinfo();
                        PlayInfoContent content = extractContent(playinfo);
                        String type = playinfo.getType();
                        // Records the playback type before content is checked, so it is set even
                        // when content is absent.
                        PlayUtil.setMasterPlay(type);
                        String contentText = null;
                        if(null != content){
                            // The playing cache holds an id built from the content's catid and id;
                            // with no content, the cache holds the string "0" and the title cache
                            // holds the unknown-resource text.
                            PlayUtil.setPlayingCache(PlayUtil.getPlayingOnlyId(content.getCatid(), content.getId()));
                            PlayUtil.setPlayingContentCache(content.getTitle());
                            contentText =  TextUtils.isEmpty(content.getTitle()) ? GlobalApplication.mApp.getString(R.string.unknow_resource) : content.getTitle();
                        }else{
                            contentText = GlobalApplication.mApp.getString(R.string.unknow_resource);
                            PlayUtil.setPlayingCache("0");
                            PlayUtil.setPlayingContentCache(contentText);
                        }
                        StateResult result = new StateResult();
                        result.bitmap = BitmapUtil.decodeResource(R.drawable.icon_status_playing_default);
                        // Banner text is the is_playing string followed by the title, or by the
                        // unknown-resource string when the title is empty or content is missing.
                        result.text = GlobalApplication.mApp.getString(R.string.is_playing) + contentText;
                        result.isPlaying = true;
                        updateListener.onStateUpdate(result);
                    }
                } else {
                    if (stateListData.isNewMsg()) {
                        switchState(2, stateListData);
                    } else {
                        // Paused but online with no new message: clears the playing cache and
                        // stores a stopped id from catid and id, or "0" without content, then
                        // shows the pause text.
                        if(stateListData.isPause()){
                            if (updateListener != null) {
                                PlayInfoData playinfo = stateListData.getPlayinfo();
                                PlayInfoContent content = extractContent(playinfo);
                                String contentText = null;
                                if(null != content){
                                    PlayUtil.setPlayingCache("");
                                    PlayUtil.setStopedCache(PlayUtil.getStopedOnlyId(content.getCatid(), content.getId()));
                                    contentText =  TextUtils.isEmpty(content.getTitle()) ? GlobalApplication.mApp.getString(R.string.unknow_resource) : content.getTitle();
                                }else{
                                    contentText = GlobalApplication.mApp.getString(R.string.unknow_resource);
                                    PlayUtil.setPlayingCache("");
                                    PlayUtil.setStopedCache("0");
                                }
                                StateResult result = new StateResult();
                                result.bitmap = BitmapUtil.decodeResource(R.drawable.icon_status_playing_default);
                                result.text = GlobalApplication.mApp.getString(R.string.pause_) + contentText;
                                result.isPauseing = true;
                                updateListener.onStateUpdate(result);
                            }
                        }else{
                            switchState(3, stateListData);
                        }

                    }
                }
            }
        }

        /**
         * Returns null when playinfo or its extras is null, so callers only need to check the
         * result.
         */
        private PlayInfoContent extractContent(PlayInfoData playinfo) {
            PlayInfoContent content = null;
            if(null != playinfo){
                PlayInfoExtras extras = playinfo.getExtras();
                if (null != extras) {
                    content = extras.getContent();
                }
            }
            return content;
        }

        @Override
        public void onClick() {
            // Does nothing when playinfo, extras or content is missing.
            PlayInfoData playinfo = stateListData.getPlayinfo();
            if (playinfo != null) {
                PlayInfoExtras extras = playinfo.getExtras();
                if (extras != null) {
                    PlayInfoContent playInfoContent = extras.getContent();
                    if (playInfoContent != null) {
                        HomePageCenterData centerData = new HomePageCenterData();
                        centerData.setId(playInfoContent.getId());
                        centerData.setPid(playInfoContent.getCatid());
                        centerData.setTitle(playInfoContent.getTitle());
                        centerData.setUrl(playInfoContent.getUrl());
                        centerData.setPlayType(playinfo.getType());
                        centerData.setLength(playInfoContent.getLength());
                        centerData.setSrc(playInfoContent.getSrc());
                        String parentName = null;
                        // Favorite id, thumbnail and parent name are filled only for favorites;
                        // otherwise parentName stays null and is passed on as such.
                        if (playInfoContent.isFarorite()) {
                            centerData.setFavoriteId(playInfoContent.getFavoriteId());
                            centerData.setThumb(playInfoContent.getPic());
                            parentName = playInfoContent.getCname();
                        }

                        // The order of checks decides the screen when content carries several
                        // flags: morning first, then night, children history, interactive story,
                        // and the general player otherwise. Morning gets only the content id, and
                        // night gets nothing from the content.
                        if (playInfoContent.isChildrenMorning()) {
                            MorningCallActivity.launch(activity, playInfoContent.getId());
                        }
                        else if (playInfoContent.isChildrenNight()) {
                            NightCallActivity.launch(activity);
                        }else if(playInfoContent.isChildrenHistory()){
                            IntentUtil.startAlarmPlayPageActivityChildrenHistory(activity, centerData, parentName, true);
                        }else if(playInfoContent.isInterStory()){
                            IntentUtil.startPlayPageActivityInterStoroy(activity, centerData, parentName, false, false, true);
                        }else {
                            IntentUtil.startPlayPageActivity(activity, centerData, parentName, false, false, true);
                        }
                    }
                }
            }
        }
        @Override
        public void onLeave() {
        }
    }

    /**
     * Shows the new-message banner and opens the message center on click.
     */
    class NewMsgState extends HomePageState {
        private int maxId;

        public NewMsgState() {
            super(2);
        }

        @Override
        public void onEnterState(Object obj) {
            super.onEnterState(obj);
            MLog.logi(TAG, "NewMsgState onEnterState mStateListData:" + stateListData);
            if (null == stateListData) {
                return;
            }
            if (!stateListData.isOnline()) {
                switchState(0, stateListData);
            } else {
                if (stateListData.isPlaying()) {
                    switchState(1, stateListData);
                } else {
                    if (stateListData.isNewMsg()) {
                        if (updateListener != null) {
                            // Keeps the newest message id from msginfo in maxId when the banner is
                            // shown.
                            maxId = stateListData.getMsginfo().getMaxid();
                            StateResult result = new StateResult();
                            result.bitmap = BitmapUtil.decodeResource(R.drawable.icon_status_message);
                            result.text = GlobalApplication.mApp.getString(R.string.you_have_new_message);
                            updateListener.onStateUpdate(result);
                        }
                        if(!stateListData.isPlaying()){
                            PlayUtil.setPlayingCache("");
                        }
                    } else {
                        // An online, paused master with no new message goes to PlayingState, which
                        // shows the pause text.
                        if(stateListData.isPause()){
                            switchState(1, stateListData);
                        }else{
                            switchState(3, stateListData);
                        }
                    }
                }
            }
        }


        @Override
        public void onClick() {
            if (stateListData != null && stateListData.getMsginfo() != null) {
                // Saves the newest message id as the first message id before opening the message
                // center; when msginfo is absent nothing is saved but the message center still
                // opens.
                SharedPreferencesUtil.setMsgFirstId(stateListData.getMsginfo().getMaxid());

            }
            IntentUtil.showMsgCenterActivity(activity);
        }

        @Override
        public void onLeave() {

        }
    }

    /**
     * Shown while the master is not online; clicking it starts the network configuration screen.
     */
    class OfflineState extends HomePageState {
        public OfflineState() {
            super(0);
        }

        @Override
        public void onEnterState(Object obj) {
            super.onEnterState(obj);
            MLog.logi(TAG, "OfflineState onEnterState mStateListData:" + stateListData);
            if (null == stateListData) {
                return;
            }
            // Offline data shows the disconnected banner and clears the playing cache when the
            // data is not playing.
            if (!stateListData.isOnline()) {
                if (updateListener != null) {
                    StateResult result = new StateResult();
                    result.bitmap = BitmapUtil.decodeResource(R.drawable.icon_status_wifi_off);
                    result.text = GlobalApplication.mApp.getString(R.string.net_disconnect);
                    updateListener.onStateUpdate(result);
                }
                if(!stateListData.isPlaying()){
                    PlayUtil.setPlayingCache("");
                }
            } else {
                // Online data leaves this state in the same order as elsewhere; paused data also
                // goes to PlayingState.
                if (stateListData.isPlaying()) {
                    switchState(1, stateListData);
                } else if (stateListData.isNewMsg()) {
                    switchState(2, stateListData);
                }
				else if(stateListData.isPause()){
					switchState(1, stateListData);
				}
				else {
					switchState(3, stateListData);
				}
            }
        }

        @Override
        public void onClick() {
            IntentUtil.startConfigWifiFirstActivity(activity, 2);
        }

        @Override
        public void onLeave() {
        }
    }

    /**
     * Fallback state for an online master that is neither playing, paused, nor holding a new
     * message; clicking it does nothing.
     */
    class IdleState extends HomePageState {
        public IdleState() {
            super(3);
        }

        @Override
        public void onEnterState(Object obj) {
            super.onEnterState(obj);
            MLog.logi(TAG, "IdleState onEnterState mStateListData:" + stateListData);
            if (null == stateListData) {
                return;
            }
            if (!stateListData.isOnline()) {
                switchState(0, stateListData);
            } else {
                if (stateListData.isPlaying()) {
                    switchState(1, stateListData);
                } else {
                if (stateListData.isNewMsg()) {
                    switchState(2, stateListData);
					} else if(stateListData.isPause()){
                        switchState(1, stateListData);
					}
					else {
                    	// A null bitmap makes this the only banner with text and no icon.
                    	if (updateListener != null) {
                        	StateResult result = new StateResult();
                       		 result.bitmap = null;
                        	result.text = GlobalApplication.mApp.getString(R.string.try_click_below_icon);
                        	updateListener.onStateUpdate(result);
                    	}
						// Clears the playing cache so no content is marked as playing while idle.
						if (!stateListData.isPlaying()) {
                            PlayUtil.setPlayingCache("");
                        }
					}
                }
            }
        }

        @Override
        public void onClick() {
        }

        @Override
        public void onLeave() {
        }
    }

}
