/*
 * A snapshot of the device's state: an online flag, play info and message info. Playback state is
 * read by comparing the play status string case-insensitively. New messages are detected by
 * comparing the server's maximum message id with the id stored in shared preferences. isIdle
 * combines these checks.
 */
package com.minonix.pudding.home.model;

import com.minonix.pudding.home.entity.MsgInfoData;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SharedPreferencesUtil;

public class StateListData {

    private boolean online;
    private PlayInfoData playinfo;
    private MsgInfoData msginfo;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public PlayInfoData getPlayinfo() {
        return playinfo;
    }

    public void setPlayinfo(PlayInfoData playinfo) {
        this.playinfo = playinfo;
    }

    public MsgInfoData getMsginfo() {
        return msginfo;
    }

    public void setMsginfo(MsgInfoData msginfo) {
        this.msginfo = msginfo;
    }


    public boolean isPlaying() {
        // A missing playinfo counts as not playing; the comparison ignores case, so a status of
        // "START" also counts.
        return playinfo != null && "start".equalsIgnoreCase(playinfo.getStatus());
    }

    public boolean isPause(){
        return playinfo != null && "pause".equalsIgnoreCase(playinfo.getStatus());
    }

    public boolean isReading() {
        return playinfo != null && "readying".equalsIgnoreCase(playinfo.getStatus());
    }

    public boolean isNewMsg() {
        if (msginfo != null) {
            int serverMaxid = msginfo.getMaxid();
            int localMaxid = SharedPreferencesUtil.getMsgFirstId();
            MLog.logi("HomePageStateManager", "serverMaxId:" + serverMaxid + "  localMaxId:" + localMaxid);
            // Only a strictly greater server id counts as new, e.g. server 42 with local 40 gives
            // true, while 40 with 40 gives false.
            if (serverMaxid > localMaxid) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否处于空闲状态：在线、未播放且无新消息
     */
    public boolean isIdle() {
        // Checked first so an offline device returns before isNewMsg reads preferences and logs.
        // Only the "start" status blocks idling, so a paused or readying device can still be idle.
        if (!online) {
            return false;
        }

        if (isPlaying()) {
            return false;
        }

        if (isNewMsg()) {
            return false;
        }

        return true;
    }

}
