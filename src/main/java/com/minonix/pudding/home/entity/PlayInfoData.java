package com.minonix.pudding.home.entity;

import java.io.Serializable;

/**
 * What the robot plays: status "start", "pause", "stop" or "readying"; type "voice" when the app
 * itself plays on the robot; extras.content the resource.
 */
public class PlayInfoData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;
    private String type;
    private PlayInfoExtras extras;

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public PlayInfoExtras getExtras() {
        return extras;
    }

}
