package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqMasterCmdData;

/**
 * Data of a command that switches a robot function on (1) or off (0).
 */
public class MasterStatusSwitch extends JuanReqMasterCmdData {

    private static final long serialVersionUID = 1L;

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
