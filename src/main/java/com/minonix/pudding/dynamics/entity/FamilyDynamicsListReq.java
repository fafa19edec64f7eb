package com.minonix.pudding.dynamics.entity;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks for the moments older than maxid (0 = the newest ones).
 */
public class FamilyDynamicsListReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int maxid;

    public void setMaxid(int maxid) {
        this.maxid = maxid;
    }

}
