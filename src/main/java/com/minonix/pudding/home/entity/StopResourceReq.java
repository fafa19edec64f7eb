package com.minonix.pudding.home.entity;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Stops resource resId on the robot.
 */
public class StopResourceReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int resId;

    public void setResId(int resId) {
        this.resId = resId;
    }

}
