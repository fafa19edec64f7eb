package com.minonix.pudding.dynamics.entity;

import java.io.Serializable;

/**
 * The family moments settings of a robot: face tracking and push to the app, "1" on, "0" off.
 */
public class FamilyDynamicsTrackEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String faceTrack;
    private String userPush;

    public String getFaceTrack() {
        return faceTrack;
    }

    public void setFaceTrack(String faceTrack) {
        this.faceTrack = faceTrack;
    }

    public String getUserPush() {
        return userPush;
    }

    public void setUserPush(String userPush) {
        this.userPush = userPush;
    }

}
