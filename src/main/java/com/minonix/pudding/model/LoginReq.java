/*
 * Holds the fields of a login request as a plain bean: phone, password, tm, push id, Wi-Fi or
 * Bluetooth MAC, country code and language, on top of whatever JuanReqData adds. Nothing here
 * validates or transforms a value; each setter stores its argument as given, null included.
 */
package com.minonix.pudding.model;

import com.google.gson.annotations.SerializedName;
import com.minonix.pudding.model.data.JuanReqData;

public class LoginReq extends JuanReqData {
    private static final long serialVersionUID = 1L;

    /**
     * Gson writes and reads this field under the JSON key phonenum, not phone.
     */
    @SerializedName(value = "phonenum")
    private String phone;
    private String passwd;
    private String tm;
    /**
     * These defaults stay until a setter replaces them, so a request whose caller never sets them
     * still carries "+7" and "ru"; passing null to a setter replaces the default with null.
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

    public String getPushid() {
        return pushid;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }

    private String pushid; // 推送id
    private String wifimac; // wifi或蓝牙mac地址

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getWifimac() {
        return wifimac;
    }

    public void setWifimac(String wifimac) {
        this.wifimac = wifimac;
    }


}
