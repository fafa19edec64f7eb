package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Renames a member of the robot's family (mainctl), as seen by the manager.
 */
public class UpdateUserRemark extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String newName;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

}
