package com.minonix.pudding.home.entity;

/**
 * The robot's state: online or not, what it plays and its newest message.
 */
public class MasterStatusData {

    private boolean online;
    private PlayInfoData playinfo;
    private MsgInfoData msginfo;

    public boolean isOnline() {
        return online;
    }

    public PlayInfoData getPlayinfo() {
        return playinfo;
    }

    public MsgInfoData getMsginfo() {
        return msginfo;
    }

}
