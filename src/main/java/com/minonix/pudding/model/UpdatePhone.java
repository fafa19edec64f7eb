package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Moves the account to a new phone number, proved by the SMS code sent to it and the password.
 */
public class UpdatePhone extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String newPhone;
    private String validCode;
    private String password;
    private String pcode;
    private String lang;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNewPhone(String newPhone) {
        this.newPhone = newPhone;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

}
