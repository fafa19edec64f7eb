package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * A line of the robot's information page.
 */
public class InfoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String val;

    public String getKey() {
        return key;
    }

    public String getVal() {
        return val;
    }

}
