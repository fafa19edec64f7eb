package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqMasterCmdData;

/**
 * Data of the command that restarts the robot ("true"), after timer seconds, silently or not.
 */
public class RestartMasterData extends JuanReqMasterCmdData {

    private static final long serialVersionUID = 1L;

    private String restart;
    private String timer;
    private String slient;

    public void setRestart(String restart) {
        this.restart = restart;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public void setSlient(String slient) {
        this.slient = slient;
    }

}
