package com.minonix.pudding.configwifi.entity;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Saves the child of the robot (mainctl).
 */
public class AddBabyInfoReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String nickname;
    private String birthday;
    private String sex;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

}
