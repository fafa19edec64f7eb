package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Renames the robot (mainctl).
 */
public class UpdateMasterName extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String newname;

    public void setNewname(String newname) {
        this.newname = newname;
    }

}
