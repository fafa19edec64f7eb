package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks the server to send a verification code by SMS. usage says what the code is for:
 * "password" (reset) or "modify-phone".
 */
public class ValidCode extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String phone;
    private String usage;
    private String pcode;
    private String lang;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

}
