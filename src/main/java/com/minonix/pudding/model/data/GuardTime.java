package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * A daily period ("HH:mm" to "HH:mm") in which the robot guards the home.
 */
public class GuardTime implements Serializable {

    private static final long serialVersionUID = 1L;

    private String start;
    private String end;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

}
