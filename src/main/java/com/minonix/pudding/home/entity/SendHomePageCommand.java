package com.minonix.pudding.home.entity;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Runs the action of a home page item (actid) on the robot.
 */
public class SendHomePageCommand extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int actid;

    public void setActid(int actid) {
        this.actid = actid;
    }

}
