package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * A night mode period, "HH:mm" to "HH:mm".
 */
public class NightModeTime implements Serializable {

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
