package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Turns the robot's automatic defence on or off.
 */
public class ControlDefenceReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private boolean enable;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
