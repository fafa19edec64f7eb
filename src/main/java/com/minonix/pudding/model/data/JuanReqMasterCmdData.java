package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * Data of a robot command (JuanHttpMasterCmd.data): names the robot (mainctl) the command goes to.
 * Commands with more data extend it.
 */
public class JuanReqMasterCmdData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mainctl;

    public void setMainctl(String mainctl) {
        this.mainctl = mainctl;
    }

}
