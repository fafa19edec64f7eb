package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Invites the owner of a phone number to join the robot (mainctl).
 */
public class InviteUser extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String phone;
    private String pcode;
    private String lang;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

}
