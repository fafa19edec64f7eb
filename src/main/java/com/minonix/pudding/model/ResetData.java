/*
 * Holds the fields of a request carrying a phone number, a new password, a verification code, a
 * country code and a language; each setter stores its argument as given.
 */
package com.minonix.pudding.model;

import com.google.gson.annotations.SerializedName;
import com.minonix.pudding.model.data.JuanReqData;

public class ResetData extends JuanReqData {

    private static final long serialVersionUID = 1L;

    /**
     * Gson writes and reads this field under the JSON key phonenum.
     */
    @SerializedName(value = "phonenum")
    private String phone;

    private String newpasswd; //新密码

    private String validcode; //验证码

    /**
     * Start as "+7" and "ru", so a request whose caller never sets them still carries these
     * values.
     */
    private String pcode = "+7";
    private String lang = "ru";

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNewpasswd() {
        return newpasswd;
    }

    public void setNewpasswd(String newpasswd) {
        this.newpasswd = newpasswd;
    }

    public String getValidcode() {
        return validcode;
    }

    public void setValidcode(String validcode) {
        this.validcode = validcode;
    }

}
