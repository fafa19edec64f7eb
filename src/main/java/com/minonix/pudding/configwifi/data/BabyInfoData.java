package com.minonix.pudding.configwifi.data;

import java.io.Serializable;

/**
 * The child the robot (mcid) looks after: nickname, birthday ("yyyy-MM-dd") and sex ("boy"/"girl").
 */
public class BabyInfoData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nickname;
    private String birthday;
    private String sex;
    private String mcid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setMcid(String mcid) {
        this.mcid = mcid;
    }

}
