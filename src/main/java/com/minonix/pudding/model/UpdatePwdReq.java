package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Changes the account password; both passwords are sent as PasswordUtil.getJuanPassword gives them.
 */
public class UpdatePwdReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String oldpasswd;
    private String newpasswd;

    public void setOldpasswd(String oldpasswd) {
        this.oldpasswd = oldpasswd;
    }

    public void setNewpasswd(String newpasswd) {
        this.newpasswd = newpasswd;
    }

}
