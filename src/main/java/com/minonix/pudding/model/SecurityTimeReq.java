package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Sets the daily guard time of the robot, from start to end ("HH:mm").
 */
public class SecurityTimeReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String start;
    private String end;

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

}
