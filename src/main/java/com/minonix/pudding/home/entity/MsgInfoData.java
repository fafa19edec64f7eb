package com.minonix.pudding.home.entity;

import java.io.Serializable;

/**
 * The id of the robot's newest message.
 */
public class MsgInfoData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int maxid;

    public int getMaxid() {
        return maxid;
    }

}
