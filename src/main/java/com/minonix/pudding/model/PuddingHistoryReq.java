package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks for the robot's (mainctl) play history.
 */
public class PuddingHistoryReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

}
