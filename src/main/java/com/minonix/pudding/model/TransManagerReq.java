package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Hands the manager role of the robot (mainctl) over to the member otherid.
 */
public class TransManagerReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String otherid;

    public void setOtherid(String otherid) {
        this.otherid = otherid;
    }

}
