package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * 百度推送绑定结果
 */
public class BaiduBindData implements Serializable {

    private String channelId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
