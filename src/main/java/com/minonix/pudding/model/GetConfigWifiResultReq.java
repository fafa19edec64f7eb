package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks whether the robot that was just given Wi-Fi has come online and bound to the user from.
 */
public class GetConfigWifiResultReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String from;

    public void setFrom(String from) {
        this.from = from;
    }

}
