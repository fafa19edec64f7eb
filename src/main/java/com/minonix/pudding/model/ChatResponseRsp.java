package com.minonix.pudding.model;

import com.google.gson.annotations.SerializedName;
import com.minonix.pudding.model.data.ChatResponseData;
import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * Answer with quick replies for the robot.
 */
public class ChatResponseRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<ChatResponseData> chatResponseDatas;

    public List<ChatResponseData> getChatResponseDatas() {
        return chatResponseDatas;
    }

}
