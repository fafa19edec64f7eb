package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks the server for count quick replies.
 */
public class GetChatResponseReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int count;

    public void setCount(int count) {
        this.count = count;
    }

}
