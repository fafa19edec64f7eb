package com.minonix.pudding.home.entity;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * Answer with the robot's current state.
 */
public class MasterStatusRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private MasterStatusData data;

    public MasterStatusData getData() {
        return data;
    }

}
