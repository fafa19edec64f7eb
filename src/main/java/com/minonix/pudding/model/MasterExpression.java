package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqMasterCmdData;

/**
 * Data of the command that makes the robot show an expression (type).
 */
public class MasterExpression extends JuanReqMasterCmdData {

    private static final long serialVersionUID = 1L;

    private int type;

    public void setType(int type) {
        this.type = type;
    }

}
