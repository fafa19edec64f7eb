package com.minonix.pudding.model.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The robot's night mode: state "1" on, "0" off, and the periods it applies to.
 */
public class NightMode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String state;
    private ArrayList<NightModeTime> nightModeTimes;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public ArrayList<NightModeTime> getNightModeTimes() {
        return nightModeTimes;
    }

    public void setNightModeTimes(ArrayList<NightModeTime> nightModeTimes) {
        this.nightModeTimes = nightModeTimes;
    }

}
