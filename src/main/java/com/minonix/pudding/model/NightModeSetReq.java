package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.NightModeTime;

import java.util.ArrayList;

/**
 * Changes the robot's night mode: type "toggle" switches it (state "1" on, "0" off); a time type
 * sends the new nightModeTimes.
 */
public class NightModeSetReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String type;
    private String state;
    private ArrayList<NightModeTime> nightModeTimes;

    public void setType(String type) {
        this.type = type;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setNightModeTimes(ArrayList<NightModeTime> nightModeTimes) {
        this.nightModeTimes = nightModeTimes;
    }

}
