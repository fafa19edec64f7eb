package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

import java.util.List;

/**
 * Deletes the messages with these ids.
 */
public class DeleteMsgReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private List<Integer> midList;

    public void setMidList(List<Integer> midList) {
        this.midList = midList;
    }

}
