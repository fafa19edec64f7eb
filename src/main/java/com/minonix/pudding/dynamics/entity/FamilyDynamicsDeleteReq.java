package com.minonix.pudding.dynamics.entity;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Deletes the moments with these ids ("1,2,3").
 */
public class FamilyDynamicsDeleteReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String ids;

    public void setIds(String ids) {
        this.ids = ids;
    }

}
