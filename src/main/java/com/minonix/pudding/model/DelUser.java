package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Removes a member from the robot (mainctl).
 */
public class DelUser extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
