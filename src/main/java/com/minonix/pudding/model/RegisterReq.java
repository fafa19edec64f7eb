package com.minonix.pudding.model;

import com.google.gson.annotations.SerializedName;
import com.minonix.pudding.model.data.JuanReqData;

/**
 * 注册请求: 手机号, 密码, 验证码
 */
public class RegisterReq extends JuanReqData {
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "phonenum")
    private String phone;
    private String passwd;
    private String validcode;
    private String pcode = "+7";
    private String lang = "ru";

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

    public void setValidcode(String validcode) {
        this.validcode = validcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
