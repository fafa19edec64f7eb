package com.minonix.pudding.model.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The logged-in account as the server returns it (kept on disk by SerialUtil): the user, the token
 * that signs every request, and the robots of the account.
 */
public class LoginData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String token;
    private String name;
    private String phone;
    private String passwd;
    private String avatar;
    private ArrayList<MasterDetail> masters;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ArrayList<MasterDetail> getMasters() {
        return masters;
    }

    public void setMasters(ArrayList<MasterDetail> masters) {
        this.masters = masters;
    }

}
