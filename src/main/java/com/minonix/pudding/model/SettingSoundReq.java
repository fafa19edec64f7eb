package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Chooses the robot's voice (timbre), e.g. "NANNAN" or "MINONIX_BOY".
 */
public class SettingSoundReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String role;

    public void setRole(String role) {
        this.role = role;
    }

}
