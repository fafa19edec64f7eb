package com.minonix.pudding.dynamics.entity;

import java.io.Serializable;

/**
 * The id of the robot's newest family moment.
 */
public class FamilyDynamicsMomentEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int maxid;

    public int getMaxid() {
        return maxid;
    }

}
