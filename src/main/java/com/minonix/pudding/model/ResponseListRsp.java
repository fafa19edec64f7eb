package com.minonix.pudding.model;

import com.google.gson.annotations.SerializedName;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.ResponseListData;

import java.util.List;

/**
 * Answer with the family's own questions and the answers the robot gives to them.
 */
public class ResponseListRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<ResponseListData> responseList;

    public List<ResponseListData> getResponseList() {
        return responseList;
    }

}
