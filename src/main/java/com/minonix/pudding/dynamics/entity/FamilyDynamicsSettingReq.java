package com.minonix.pudding.dynamics.entity;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Switches a family moments setting of the robot: type "ft" face tracking, "ap" push to the app;
 * status "1" on, "0" off.
 */
public class FamilyDynamicsSettingReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String type;
    private String status;

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
